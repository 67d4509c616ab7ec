/*
 * Holds the protobuf file descriptor for five HTTP match-input message types and builds it once,
 * in the static initializer. The initializer parses the embedded serialized descriptor against the
 * status and validation file descriptors. It then takes each message type by position and pairs it
 * with a reflection accessor table listing that type's one field. Last, it re-reads the options
 * through a registry of custom extensions. Message classes reach these results through the
 * package-private static fields, and other code reaches them through getDescriptor. Both are
 * usable only after the static block has finished.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.type.matcher.v3;

import io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate;

public final class HttpInputsProto {
  private HttpInputsProto() {
  }

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts and delegates to the lite overload, whose body is empty, so registration through either
   * overload adds nothing.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Each descriptor and accessor-table pair below is assigned exactly once, in the static block.
   * The pairs are matched by list position, not by name lookup.
   */
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_HttpRequestHeaderMatchInput_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_HttpRequestHeaderMatchInput_fieldAccessorTable;

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_HttpRequestTrailerMatchInput_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_HttpRequestTrailerMatchInput_fieldAccessorTable;

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_HttpResponseHeaderMatchInput_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_HttpResponseHeaderMatchInput_fieldAccessorTable;

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_HttpResponseTrailerMatchInput_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_HttpResponseTrailerMatchInput_fieldAccessorTable;

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_HttpRequestQueryParamMatchInput_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_HttpRequestQueryParamMatchInput_fieldAccessorTable;

  /**
   * Returns the descriptor built during class initialization. The first call therefore triggers
   * the whole static block, including the descriptor loads of the imported files.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n\'envoy/type/matcher/v3/http_inputs.prot" +
      "o\022\025envoy.type.matcher.v3\032\035udpa/annotatio" +
      "ns/status.proto\032\027validate/validate.proto" +
      "\"?\n\033HttpRequestHeaderMatchInput\022 \n\013heade" +
      "r_name\030\001 \001(\tB\013\372B\010r\006\300\001\001\310\001\000\"@\n\034HttpRequest" +
      "TrailerMatchInput\022 \n\013header_name\030\001 \001(\tB\013" +
      "\372B\010r\006\300\001\001\310\001\000\"@\n\034HttpResponseHeaderMatchIn" +
      "put\022 \n\013header_name\030\001 \001(\tB\013\372B\010r\006\300\001\001\310\001\000\"A" +
      "\n\035HttpResponseTrailerMatchInput\022 \n\013heade" +
      "r_name\030\001 \001(\tB\013\372B\010r\006\300\001\001\310\001\000\"?\n\037HttpRequest" +
      "QueryParamMatchInput\022\034\n\013query_param\030\001 \001(\t" +
      "B\007\372B\004r\002\020\001B\210\001\n#io.envoyproxy.envoy.type.m" +
      "atcher.v3B\017HttpInputsProtoP\001ZFgithub.com" +
      "/envoyproxy/go-control-plane/envoy/type/" +
      "matcher/v3;matcherv3\272\200\310\321\006\002\020\002b\006proto3"
    };
    // The dependency array lists the imported files' descriptors. Building fails if the serialized
    // data refers to types or options that none of them supply.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor(),
          Validate.getDescriptor(),
        });
    // The indexes 0 through 4 must follow the order of messages in the serialized data. Swapping
    // two indexes would attach accessors to the wrong type without any error here, since four of
    // the types share the same field name.
    internal_static_envoy_type_matcher_v3_HttpRequestHeaderMatchInput_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The single name HeaderName is turned by the library into accessor method names on the
    // message class. It must name the type's only field.
    internal_static_envoy_type_matcher_v3_HttpRequestHeaderMatchInput_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_HttpRequestHeaderMatchInput_descriptor,
        new String[] { "HeaderName", });
    internal_static_envoy_type_matcher_v3_HttpRequestTrailerMatchInput_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_envoy_type_matcher_v3_HttpRequestTrailerMatchInput_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_HttpRequestTrailerMatchInput_descriptor,
        new String[] { "HeaderName", });
    internal_static_envoy_type_matcher_v3_HttpResponseHeaderMatchInput_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_envoy_type_matcher_v3_HttpResponseHeaderMatchInput_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_HttpResponseHeaderMatchInput_descriptor,
        new String[] { "HeaderName", });
    internal_static_envoy_type_matcher_v3_HttpResponseTrailerMatchInput_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_envoy_type_matcher_v3_HttpResponseTrailerMatchInput_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_HttpResponseTrailerMatchInput_descriptor,
        new String[] { "HeaderName", });
    // This type is the only one of the five whose field is QueryParam rather than HeaderName, so
    // its accessor table differs from the other four.
    internal_static_envoy_type_matcher_v3_HttpRequestQueryParamMatchInput_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_envoy_type_matcher_v3_HttpRequestQueryParamMatchInput_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_HttpRequestQueryParamMatchInput_descriptor,
        new String[] { "QueryParam", });
    // This registry holds the file status and validation rules extensions, but not the required
    // extension that the filter-state descriptor adds. Whatever is missing here is still parsed,
    // but as unknown fields.
    com.google.protobuf.ExtensionRegistry registry =
        com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(io.grpc.xds.shaded.udpa.annotations.Status.fileStatus);
    registry.add(Validate.rules);
    // The options must be updated after the descriptor is built. Only then do extensions such as
    // the validation rules read back as typed values.
    com.google.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
    // Results are discarded; the calls only make sure the two imported descriptor classes are
    // initialized.
    io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor();
    Validate.getDescriptor();
  }
}

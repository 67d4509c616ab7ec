/*
 * Holds the protobuf file descriptor for the filter-state matcher message and builds it once, in
 * the static initializer. The initializer parses the embedded serialized descriptor against its
 * three imported file descriptors, takes out the message type and its reflection accessor table,
 * and then re-reads options with a registry of custom extensions.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.type.matcher.v3;

import io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate;

public final class FilterStateProto {
  private FilterStateProto() {
  }

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts and delegates to the lite overload, which adds nothing, so neither overload changes the
   * registry.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
  }

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_envoy_type_matcher_v3_FilterStateMatcher_descriptor;

  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_envoy_type_matcher_v3_FilterStateMatcher_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned only inside the static block, so getDescriptor sees it set once class initialization
   * finishes.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n(envoy/type/matcher/v3/filter_state.prot" +
      "o\022\025envoy.type.matcher.v3\032\"envoy/type/matc" +
      "her/v3/string.proto\032\035udpa/annotations/sta" +
      "tus.proto\032\027validate/validate.proto\"x\n\022Fil" +
      "terStateMatcher\022\024\n\003key\030\001 \001(\tB\007\372B\004r\002\020\001\022<\n" +
      "\014string_match\030\002 \001(\0132$.envoy.type.matcher" +
      ".v3.StringMatcherH\000B\016\n\007matcher\022\003\370B\001B\211\001\n#" +
      "io.envoyproxy.envoy.type.matcher.v3B\020Fil" +
      "terStateProtoP\001ZFgithub.com/envoyproxy/go" +
      "-control-plane/envoy/type/matcher/v3;mat" +
      "cherv3\272\200\310\321\006\002\020\002b\006proto3"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          StringProto.getDescriptor(),
          io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor(),
          Validate.getDescriptor(),
        });
    // Position 0 must match where the message sits in the serialized data, or the table below is
    // built for the wrong type.
    internal_static_envoy_type_matcher_v3_FilterStateMatcher_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_envoy_type_matcher_v3_FilterStateMatcher_fieldAccessorTable =
      new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_type_matcher_v3_FilterStateMatcher_descriptor,
        new String[] { "Key", "StringMatch", "Matcher", });
    com.google.protobuf.ExtensionRegistry registry =
        com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(io.grpc.xds.shaded.udpa.annotations.Status.fileStatus);
    registry.add(Validate.required);
    registry.add(Validate.rules);
    // Re-parses the descriptor's options with the status and validation extensions registered, so
    // they read back as typed extensions rather than unknown fields.
    com.google.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
    // Results are discarded; the calls only make sure the imported descriptor classes are
    // initialized.
    StringProto.getDescriptor();
    io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor();
    Validate.getDescriptor();
  }
}

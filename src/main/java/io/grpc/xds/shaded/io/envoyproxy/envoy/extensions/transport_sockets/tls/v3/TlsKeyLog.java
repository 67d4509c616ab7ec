/*
 * Holds a protocol-buffers message with a key-log path string and two repeated CidrRange lists
 * (local and remote address ranges), plus the mutable Builder that produces it. Parsing runs from
 * the static parseFrom methods through PARSER into Builder.mergeFrom(CodedInputStream), and then
 * buildPartial, which moves the builder's fields into a new message. Serialization in writeTo and
 * getSerializedSize skips an empty path and emits every list element in order under field numbers
 * 2 and 3, followed by preserved unknown fields. Inside the Builder, each list lives either as a
 * plain List guarded by an ownership bit in bitField0_, or inside a RepeatedFieldBuilderV3 once
 * nested builders are requested, never both at once. The path is stored as either a String or a
 * ByteString and converted lazily, with the result cached.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.CidrRange;
import io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.CidrRangeOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog}
 */
public final class TlsKeyLog extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog)
    TlsKeyLogOrBuilder {
private static final long serialVersionUID = 0L;
  // Use TlsKeyLog.newBuilder() to construct.
  private TlsKeyLog(GeneratedMessageV3.Builder<?> builder) {
    // The builder's unknown fields pass through the superclass; this constructor leaves both list
    // fields null, so buildPartial must assign them right after it, while path_ keeps its ""
    // initializer unless a path bit is set.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance, so an unset message reads as an empty path and two
   * empty, immutable lists rather than nulls.
   */
  private TlsKeyLog() {
    path_ = "";
    localAddressRange_ = java.util.Collections.emptyList();
    remoteAddressRange_ = java.util.Collections.emptyList();
  }

  /**
   * The protobuf runtime calls this to obtain a fresh empty instance of this type, which is why it
   * ignores its marker parameter.
   */
  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new TlsKeyLog();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return TlsProto.internal_static_envoy_extensions_transport_sockets_tls_v3_TlsKeyLog_descriptor;
  }

  /**
   * Binds reflective field access to this class and its Builder; the table is initialized lazily
   * on first use, and later calls reuse it.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return TlsProto.internal_static_envoy_extensions_transport_sockets_tls_v3_TlsKeyLog_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TlsKeyLog.class, Builder.class);
  }

  /**
   * Field 1 is length-delimited, so its wire tag is (1 << 3) | 2 = 10, which is the case value the
   * Builder's parse loop matches.
   */
  public static final int PATH_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; volatile so that a conversion cached by one thread in
   * getPath or getPathBytes is published to others reading the same message.
   */
  private volatile Object path_ = "";
  /**
   * <code>string path = 1;</code>
   * @return The path.
   */
  @Override
  public String getPath() {
    // When the stored value is still raw bytes, it is decoded as UTF-8 once and the String is
    // written back into path_, so later calls take the fast instanceof branch.
    Object ref = path_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      path_ = s;
      return s;
    }
  }
  /**
   * <code>string path = 1;</code>
   * @return The bytes for path.
   */
  @Override
  public ByteString
      getPathBytes() {
    // Mirror of getPath: a String is encoded to UTF-8 once and the ByteString replaces it in
    // path_, so repeated serialization does not re-encode.
    Object ref = path_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      path_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Wire tag (2 << 3) | 2 = 18 for each local range element.
   */
  public static final int LOCAL_ADDRESS_RANGE_FIELD_NUMBER = 2;
  /**
   * In a built message this is whatever buildPartial handed over: an unmodifiable wrapper, a
   * shared empty list, a list taken from another message, or the field builder's built list.
   */
  @SuppressWarnings("serial")
  private List<CidrRange> localAddressRange_;
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
   */
  @Override
  public List<CidrRange> getLocalAddressRangeList() {
    // Returns the stored list itself with no copy; callers must not try to modify it.
    return localAddressRange_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
   */
  @Override
  public List<? extends CidrRangeOrBuilder>
      getLocalAddressRangeOrBuilderList() {
    return localAddressRange_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
   */
  @Override
  public int getLocalAddressRangeCount() {
    return localAddressRange_.size();
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
   */
  @Override
  public CidrRange getLocalAddressRange(int index) {
    // Out-of-range indexes throw from the underlying List, with no bounds check of its own.
    return localAddressRange_.get(index);
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
   */
  @Override
  public CidrRangeOrBuilder getLocalAddressRangeOrBuilder(
      int index) {
    return localAddressRange_.get(index);
  }

  /**
   * Wire tag (3 << 3) | 2 = 26 for each remote range element.
   */
  public static final int REMOTE_ADDRESS_RANGE_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private List<CidrRange> remoteAddressRange_;
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
   */
  @Override
  public List<CidrRange> getRemoteAddressRangeList() {
    // Same sharing rule as the local list: the stored list is returned directly.
    return remoteAddressRange_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
   */
  @Override
  public List<? extends CidrRangeOrBuilder>
      getRemoteAddressRangeOrBuilderList() {
    return remoteAddressRange_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
   */
  @Override
  public int getRemoteAddressRangeCount() {
    return remoteAddressRange_.size();
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
   */
  @Override
  public CidrRange getRemoteAddressRange(int index) {
    return remoteAddressRange_.get(index);
  }
  /**
   * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
   */
  @Override
  public CidrRangeOrBuilder getRemoteAddressRangeOrBuilder(
      int index) {
    return remoteAddressRange_.get(index);
  }

  /**
   * Tri-state cache: -1 not yet checked, 1 initialized, 0 not; this type has no required fields,
   * so the first call stores 1 and returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Proto3 rules: an empty path is omitted entirely, each range is written as its own field 2 or 3
   * record in list order, and unknown fields read during parsing are written back so they
   * round-trip.
   */
  @Override
  public void writeTo(CodedOutputStream output) throws java.io.IOException {
    if (!isStringEmpty(path_)) {
      GeneratedMessageV3.writeString(output, 1, path_);
    }
    for (int i = 0; i < localAddressRange_.size(); i++) {
      output.writeMessage(2, localAddressRange_.get(i));
    }
    for (int i = 0; i < remoteAddressRange_.size(); i++) {
      output.writeMessage(3, remoteAddressRange_.get(i));
    }
    getUnknownFields().writeTo(output);
  }

  /**
   * Cached in memoizedSize, where -1 means not yet computed; the sum must follow exactly the same
   * skip rules as writeTo or length-prefixed output would be wrong.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!isStringEmpty(path_)) {
      size += GeneratedMessageV3.computeStringSize(1, path_);
    }
    for (int i = 0; i < localAddressRange_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, localAddressRange_.get(i));
    }
    for (int i = 0; i < remoteAddressRange_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(3, remoteAddressRange_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Another type falls back to the superclass comparison; otherwise path is compared as decoded
   * text, so a String and an equal UTF-8 ByteString match, and lists are compared element by
   * element in order.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof TlsKeyLog)) {
      return super.equals(obj);
    }
    TlsKeyLog other = (TlsKeyLog) obj;

    if (!getPath()
        .equals(other.getPath())) return false;
    if (!getLocalAddressRangeList()
        .equals(other.getLocalAddressRangeList())) return false;
    if (!getRemoteAddressRangeList()
        .equals(other.getRemoteAddressRangeList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  /**
   * Cached in memoizedHashCode with 0 meaning not computed; path always contributes, while each
   * list contributes its field number and hash only when non-empty, matching equals.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixing in the descriptor hash keeps messages of different types with equal contents from
    // colliding.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + PATH_FIELD_NUMBER;
    hash = (53 * hash) + getPath().hashCode();
    if (getLocalAddressRangeCount() > 0) {
      hash = (37 * hash) + LOCAL_ADDRESS_RANGE_FIELD_NUMBER;
      hash = (53 * hash) + getLocalAddressRangeList().hashCode();
    }
    if (getRemoteAddressRangeCount() > 0) {
      hash = (37 * hash) + REMOTE_ADDRESS_RANGE_FIELD_NUMBER;
      hash = (53 * hash) + getRemoteAddressRangeList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which throws InvalidProtocolBufferException with
   * whatever was parsed so far attached.
   */
  public static TlsKeyLog parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TlsKeyLog parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TlsKeyLog parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TlsKeyLog parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TlsKeyLog parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TlsKeyLog parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream variants go through parseWithIOException so that a genuine I/O failure surfaces as
   * IOException instead of a protocol error.
   */
  public static TlsKeyLog parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TlsKeyLog parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, allowing several
   * messages back to back on one stream.
   */
  public static TlsKeyLog parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static TlsKeyLog parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TlsKeyLog parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TlsKeyLog parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starting from the default instance yields a plain new Builder, because toBuilder skips the
   * merge for it.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies every set field of the prototype into a fresh builder via mergeFrom(TlsKeyLog), so
   * lists are appended to empty ones.
   */
  public static Builder newBuilder(TlsKeyLog prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case returns an empty builder
    // directly.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Builders created with a parent report edits upward through onChanged, so an enclosing builder
   * knows to rebuild.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog)
      TlsKeyLogOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TlsProto.internal_static_envoy_extensions_transport_sockets_tls_v3_TlsKeyLog_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TlsProto.internal_static_envoy_extensions_transport_sockets_tls_v3_TlsKeyLog_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TlsKeyLog.class, Builder.class);
    }

    // Construct using TlsKeyLog.newBuilder()
    private Builder() {
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }
    /**
     * Resets all three fields; a list already handed to a RepeatedFieldBuilderV3 is cleared inside
     * it and the plain reference stays null, because only one of the two may hold the elements.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      path_ = "";
      if (localAddressRangeBuilder_ == null) {
        localAddressRange_ = java.util.Collections.emptyList();
      } else {
        localAddressRange_ = null;
        localAddressRangeBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000002);
      if (remoteAddressRangeBuilder_ == null) {
        remoteAddressRange_ = java.util.Collections.emptyList();
      } else {
        remoteAddressRange_ = null;
        remoteAddressRangeBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return TlsProto.internal_static_envoy_extensions_transport_sockets_tls_v3_TlsKeyLog_descriptor;
    }

    @Override
    public TlsKeyLog getDefaultInstanceForType() {
      return TlsKeyLog.getDefaultInstance();
    }

    /**
     * For this type isInitialized on the result returns true, so the check passes and build
     * behaves like buildPartial.
     */
    @Override
    public TlsKeyLog build() {
      TlsKeyLog result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Repeated fields are transferred unconditionally, since the new message would otherwise keep
     * null lists; the scalar copy runs only when some bit remains set after the list bits are
     * cleared.
     */
    @Override
    public TlsKeyLog buildPartial() {
      TlsKeyLog result = new TlsKeyLog(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * An owned ArrayList is wrapped as unmodifiable and its ownership bit cleared before sharing,
     * so a later add on this builder copies into a fresh ArrayList instead of altering the built
     * message; for example, building [a] and then adding b leaves the message with [a].
     */
    private void buildPartialRepeatedFields(TlsKeyLog result) {
      if (localAddressRangeBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          localAddressRange_ = java.util.Collections.unmodifiableList(localAddressRange_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.localAddressRange_ = localAddressRange_;
      } else {
        // In field-builder mode the nested builders are built into a list that becomes the
        // message's list.
        result.localAddressRange_ = localAddressRangeBuilder_.build();
      }
      if (remoteAddressRangeBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          remoteAddressRange_ = java.util.Collections.unmodifiableList(remoteAddressRange_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.remoteAddressRange_ = remoteAddressRange_;
      } else {
        result.remoteAddressRange_ = remoteAddressRangeBuilder_.build();
      }
    }

    /**
     * Only bit 0x1 matters here; when the path was never set, the result keeps its "" initializer.
     */
    private void buildPartial0(TlsKeyLog result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.path_ = path_;
      }
    }

    /**
     * These overrides just call the superclass and narrow the return type to Builder so reflective
     * edits can be chained.
     */
    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * A message of this exact type takes the field-by-field merge below; any other Message is
     * merged through the superclass by descriptor.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof TlsKeyLog) {
        return mergeFrom((TlsKeyLog)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merging the default instance is a no-op; a non-empty path overwrites this one, an empty path
     * leaves it as is, and both lists are appended, so duplicate ranges are kept.
     */
    public Builder mergeFrom(TlsKeyLog other) {
      if (other == TlsKeyLog.getDefaultInstance()) return this;
      if (!other.getPath().isEmpty()) {
        // The raw stored form, String or ByteString, is copied without conversion.
        path_ = other.path_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (localAddressRangeBuilder_ == null) {
        if (!other.localAddressRange_.isEmpty()) {
          // When this list is empty, the other message's list is shared instead of copied, and the
          // ownership bit is cleared so the first later edit copies it; for example, merging [a,b]
          // into empty and then adding c yields a new ArrayList [a,b,c].
          if (localAddressRange_.isEmpty()) {
            localAddressRange_ = other.localAddressRange_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            // A non-empty list must first become a private ArrayList before other's elements are
            // appended.
            ensureLocalAddressRangeIsMutable();
            localAddressRange_.addAll(other.localAddressRange_);
          }
          onChanged();
        }
      } else {
        if (!other.localAddressRange_.isEmpty()) {
          // An empty field builder is discarded and the other list adopted directly; a new field
          // builder is created only when alwaysUseFieldBuilders forces that mode.
          if (localAddressRangeBuilder_.isEmpty()) {
            localAddressRangeBuilder_.dispose();
            localAddressRangeBuilder_ = null;
            localAddressRange_ = other.localAddressRange_;
            bitField0_ = (bitField0_ & ~0x00000002);
            localAddressRangeBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getLocalAddressRangeFieldBuilder() : null;
          } else {
            // A non-empty field builder keeps its nested builders and appends the incoming
            // messages after them.
            localAddressRangeBuilder_.addAllMessages(other.localAddressRange_);
          }
        }
      }
      // Remote ranges follow exactly the same share-or-append rules as local ranges, using bit
      // 0x4.
      if (remoteAddressRangeBuilder_ == null) {
        if (!other.remoteAddressRange_.isEmpty()) {
          if (remoteAddressRange_.isEmpty()) {
            remoteAddressRange_ = other.remoteAddressRange_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureRemoteAddressRangeIsMutable();
            remoteAddressRange_.addAll(other.remoteAddressRange_);
          }
          onChanged();
        }
      } else {
        if (!other.remoteAddressRange_.isEmpty()) {
          if (remoteAddressRangeBuilder_.isEmpty()) {
            remoteAddressRangeBuilder_.dispose();
            remoteAddressRangeBuilder_ = null;
            remoteAddressRange_ = other.remoteAddressRange_;
            bitField0_ = (bitField0_ & ~0x00000004);
            remoteAddressRangeBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getRemoteAddressRangeFieldBuilder() : null;
          } else {
            remoteAddressRangeBuilder_.addAllMessages(other.remoteAddressRange_);
          }
        }
      }
      // Unknown fields from other are merged in, so data for fields this type does not declare
      // survives the merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Reads tag by tag until tag 0 (end of input) or an end-group tag; each tag is (field << 3) |
     * wire type, so 10, 18 and 26 are fields 1 to 3 as length-delimited records, and anything else
     * is kept as an unknown field.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any byte is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Invalid UTF-8 in the path makes this read throw, so the path never holds
              // undecodable bytes from the wire; a repeated path field overwrites the earlier
              // value.
              path_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // Each occurrence of field 2 is parsed as a complete CidrRange and appended, in
              // whichever storage mode is active.
              CidrRange m =
                  input.readMessage(
                      CidrRange.parser(),
                      extensionRegistry);
              if (localAddressRangeBuilder_ == null) {
                ensureLocalAddressRangeIsMutable();
                localAddressRange_.add(m);
              } else {
                localAddressRangeBuilder_.addMessage(m);
              }
              break;
            } // case 18
            case 26: {
              CidrRange m =
                  input.readMessage(
                      CidrRange.parser(),
                      extensionRegistry);
              if (remoteAddressRangeBuilder_ == null) {
                ensureRemoteAddressRangeIsMutable();
                remoteAddressRange_.add(m);
              } else {
                remoteAddressRangeBuilder_.addMessage(m);
              }
              break;
            } // case 26
            default: {
              // A false return means an end-group tag was read, which ends this message inside an
              // enclosing group.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the protocol exception wraps a real IOException, that underlying exception is
        // rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent is told about the fields already applied before the
        // error; those partial fields stay in this builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 marks path as set; bits 0x2 and 0x4 mark that the local or remote list is a private
     * ArrayList this builder may mutate in place.
     */
    private int bitField0_;

    /**
     * Holds a String or a ByteString like the message field, but without volatile.
     */
    private Object path_ = "";
    /**
     * <code>string path = 1;</code>
     * @return The path.
     */
    @Override
    public String getPath() {
      Object ref = path_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        path_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string path = 1;</code>
     * @return The bytes for path.
     */
    @Override
    public ByteString
        getPathBytes() {
      Object ref = path_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        path_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string path = 1;</code>
     * @param value The path to set.
     * @return This builder for chaining.
     */
    public Builder setPath(
        String value) {
      // Null is rejected; an empty string is accepted but clears nothing on merge and is omitted
      // on the wire, so it reads back as unset.
      if (value == null) { throw new NullPointerException(); }
      path_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string path = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearPath() {
      // Restores the default "" and clears bit 0x1, so buildPartial leaves the result's path at
      // its initializer.
      path_ = getDefaultInstance().getPath();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string path = 1;</code>
     * @param value The bytes for path to set.
     * @return This builder for chaining.
     */
    public Builder setPathBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected here, matching the UTF-8 requirement applied
      // when parsing.
      checkByteStringIsUtf8(value);
      path_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    /**
     * Starts as a shared immutable empty list; ensureLocalAddressRangeIsMutable replaces it before
     * any in-place edit.
     */
    private List<CidrRange> localAddressRange_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the first mutation copies into a new ArrayList and sets bit 0x2; later calls
     * see the bit and do nothing until buildPartial or a clear hands the list off again.
     */
    private void ensureLocalAddressRangeIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        localAddressRange_ = new ArrayList<CidrRange>(localAddressRange_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Null until a nested builder is requested; once created it holds the elements and
     * localAddressRange_ is null, which is why every accessor checks this field first.
     */
    private RepeatedFieldBuilderV3<
        CidrRange, CidrRange.Builder, CidrRangeOrBuilder> localAddressRangeBuilder_;

    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    @Override
    public List<CidrRange> getLocalAddressRangeList() {
      if (localAddressRangeBuilder_ == null) {
        // An unmodifiable view keeps callers from changing the list behind the ownership bit.
        return java.util.Collections.unmodifiableList(localAddressRange_);
      } else {
        return localAddressRangeBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    @Override
    public int getLocalAddressRangeCount() {
      if (localAddressRangeBuilder_ == null) {
        return localAddressRange_.size();
      } else {
        return localAddressRangeBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    @Override
    public CidrRange getLocalAddressRange(int index) {
      if (localAddressRangeBuilder_ == null) {
        return localAddressRange_.get(index);
      } else {
        return localAddressRangeBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder setLocalAddressRange(
        int index, CidrRange value) {
      // In list mode a null value is rejected explicitly, and the list is made private before the
      // element is replaced.
      if (localAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocalAddressRangeIsMutable();
        localAddressRange_.set(index, value);
        onChanged();
      } else {
        localAddressRangeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder setLocalAddressRange(
        int index, CidrRange.Builder builderForValue) {
      if (localAddressRangeBuilder_ == null) {
        ensureLocalAddressRangeIsMutable();
        // The passed builder is built immediately, so later changes to it are not reflected in
        // this list.
        localAddressRange_.set(index, builderForValue.build());
        onChanged();
      } else {
        localAddressRangeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder addLocalAddressRange(CidrRange value) {
      if (localAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocalAddressRangeIsMutable();
        localAddressRange_.add(value);
        onChanged();
      } else {
        localAddressRangeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder addLocalAddressRange(
        int index, CidrRange value) {
      if (localAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocalAddressRangeIsMutable();
        localAddressRange_.add(index, value);
        onChanged();
      } else {
        localAddressRangeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder addLocalAddressRange(
        CidrRange.Builder builderForValue) {
      if (localAddressRangeBuilder_ == null) {
        ensureLocalAddressRangeIsMutable();
        localAddressRange_.add(builderForValue.build());
        onChanged();
      } else {
        localAddressRangeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder addLocalAddressRange(
        int index, CidrRange.Builder builderForValue) {
      if (localAddressRangeBuilder_ == null) {
        ensureLocalAddressRangeIsMutable();
        localAddressRange_.add(index, builderForValue.build());
        onChanged();
      } else {
        localAddressRangeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder addAllLocalAddressRange(
        Iterable<? extends CidrRange> values) {
      // Ensures a private list first, then appends every element of values in iteration order.
      if (localAddressRangeBuilder_ == null) {
        ensureLocalAddressRangeIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, localAddressRange_);
        onChanged();
      } else {
        localAddressRangeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder clearLocalAddressRange() {
      // Dropping back to the shared empty list needs no copy, so the ownership bit is cleared as
      // well.
      if (localAddressRangeBuilder_ == null) {
        localAddressRange_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        localAddressRangeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public Builder removeLocalAddressRange(int index) {
      if (localAddressRangeBuilder_ == null) {
        ensureLocalAddressRangeIsMutable();
        // Removes by position, shifting later elements down; an out-of-range index throws from the
        // List.
        localAddressRange_.remove(index);
        onChanged();
      } else {
        localAddressRangeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public CidrRange.Builder getLocalAddressRangeBuilder(
        int index) {
      // Switches this field permanently into field-builder mode, so edits through the returned
      // builder appear in the next build.
      return getLocalAddressRangeFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    @Override
    public CidrRangeOrBuilder getLocalAddressRangeOrBuilder(
        int index) {
      if (localAddressRangeBuilder_ == null) {
        return localAddressRange_.get(index);
      } else {
        return localAddressRangeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    @Override
    public List<? extends CidrRangeOrBuilder>
         getLocalAddressRangeOrBuilderList() {
      if (localAddressRangeBuilder_ != null) {
        return localAddressRangeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(localAddressRange_);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public CidrRange.Builder addLocalAddressRangeBuilder() {
      // Appends a default CidrRange and returns its live builder, so the caller fills in the new
      // element in place.
      return getLocalAddressRangeFieldBuilder().addBuilder(
          CidrRange.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public CidrRange.Builder addLocalAddressRangeBuilder(
        int index) {
      return getLocalAddressRangeFieldBuilder().addBuilder(
          index, CidrRange.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange local_address_range = 2;</code>
     */
    public List<CidrRange.Builder>
         getLocalAddressRangeBuilderList() {
      return getLocalAddressRangeFieldBuilder().getBuilderList();
    }
    /**
     * Creates the field builder lazily from the current list, telling it whether that list is
     * already privately owned, then nulls the plain list so the field builder is the only copy of
     * the elements.
     */
    private RepeatedFieldBuilderV3<
        CidrRange, CidrRange.Builder, CidrRangeOrBuilder>
        getLocalAddressRangeFieldBuilder() {
      if (localAddressRangeBuilder_ == null) {
        localAddressRangeBuilder_ = new RepeatedFieldBuilderV3<
            CidrRange, CidrRange.Builder, CidrRangeOrBuilder>(
                localAddressRange_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        localAddressRange_ = null;
      }
      return localAddressRangeBuilder_;
    }

    /**
     * Remote ranges use the same copy-on-write storage as local ranges, with ownership bit 0x4.
     */
    private List<CidrRange> remoteAddressRange_ =
      java.util.Collections.emptyList();
    /**
     * The first mutation copies into a new ArrayList and sets bit 0x4.
     */
    private void ensureRemoteAddressRangeIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        remoteAddressRange_ = new ArrayList<CidrRange>(remoteAddressRange_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Once non-null it replaces remoteAddressRange_, which is set to null in
     * getRemoteAddressRangeFieldBuilder.
     */
    private RepeatedFieldBuilderV3<
        CidrRange, CidrRange.Builder, CidrRangeOrBuilder> remoteAddressRangeBuilder_;

    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    @Override
    public List<CidrRange> getRemoteAddressRangeList() {
      if (remoteAddressRangeBuilder_ == null) {
        return java.util.Collections.unmodifiableList(remoteAddressRange_);
      } else {
        return remoteAddressRangeBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    @Override
    public int getRemoteAddressRangeCount() {
      if (remoteAddressRangeBuilder_ == null) {
        return remoteAddressRange_.size();
      } else {
        return remoteAddressRangeBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    @Override
    public CidrRange getRemoteAddressRange(int index) {
      if (remoteAddressRangeBuilder_ == null) {
        return remoteAddressRange_.get(index);
      } else {
        return remoteAddressRangeBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder setRemoteAddressRange(
        int index, CidrRange value) {
      // Null is rejected in list mode before the list is made private and the element is replaced.
      if (remoteAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.set(index, value);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder setRemoteAddressRange(
        int index, CidrRange.Builder builderForValue) {
      if (remoteAddressRangeBuilder_ == null) {
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.set(index, builderForValue.build());
        onChanged();
      } else {
        remoteAddressRangeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder addRemoteAddressRange(CidrRange value) {
      if (remoteAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.add(value);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder addRemoteAddressRange(
        int index, CidrRange value) {
      if (remoteAddressRangeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.add(index, value);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder addRemoteAddressRange(
        CidrRange.Builder builderForValue) {
      if (remoteAddressRangeBuilder_ == null) {
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.add(builderForValue.build());
        onChanged();
      } else {
        remoteAddressRangeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder addRemoteAddressRange(
        int index, CidrRange.Builder builderForValue) {
      if (remoteAddressRangeBuilder_ == null) {
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.add(index, builderForValue.build());
        onChanged();
      } else {
        remoteAddressRangeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder addAllRemoteAddressRange(
        Iterable<? extends CidrRange> values) {
      // Makes the list private, then appends all values in order.
      if (remoteAddressRangeBuilder_ == null) {
        ensureRemoteAddressRangeIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, remoteAddressRange_);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder clearRemoteAddressRange() {
      if (remoteAddressRangeBuilder_ == null) {
        // Reverts to the shared empty list and clears bit 0x4, since there is nothing left to own.
        remoteAddressRange_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public Builder removeRemoteAddressRange(int index) {
      if (remoteAddressRangeBuilder_ == null) {
        ensureRemoteAddressRangeIsMutable();
        remoteAddressRange_.remove(index);
        onChanged();
      } else {
        remoteAddressRangeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public CidrRange.Builder getRemoteAddressRangeBuilder(
        int index) {
      // Forces field-builder mode for remote ranges; the returned builder edits the element in
      // place.
      return getRemoteAddressRangeFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    @Override
    public CidrRangeOrBuilder getRemoteAddressRangeOrBuilder(
        int index) {
      if (remoteAddressRangeBuilder_ == null) {
        return remoteAddressRange_.get(index);
      } else {
        return remoteAddressRangeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    @Override
    public List<? extends CidrRangeOrBuilder>
         getRemoteAddressRangeOrBuilderList() {
      if (remoteAddressRangeBuilder_ != null) {
        return remoteAddressRangeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(remoteAddressRange_);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public CidrRange.Builder addRemoteAddressRangeBuilder() {
      return getRemoteAddressRangeFieldBuilder().addBuilder(
          CidrRange.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public CidrRange.Builder addRemoteAddressRangeBuilder(
        int index) {
      return getRemoteAddressRangeFieldBuilder().addBuilder(
          index, CidrRange.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.CidrRange remote_address_range = 3;</code>
     */
    public List<CidrRange.Builder>
         getRemoteAddressRangeBuilderList() {
      return getRemoteAddressRangeFieldBuilder().getBuilderList();
    }
    /**
     * Lazily wraps the current remote list, passing its ownership bit, and nulls the plain
     * reference.
     */
    private RepeatedFieldBuilderV3<
        CidrRange, CidrRange.Builder, CidrRangeOrBuilder>
        getRemoteAddressRangeFieldBuilder() {
      if (remoteAddressRangeBuilder_ == null) {
        remoteAddressRangeBuilder_ = new RepeatedFieldBuilderV3<
            CidrRange, CidrRange.Builder, CidrRangeOrBuilder>(
                remoteAddressRange_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        remoteAddressRange_ = null;
      }
      return remoteAddressRangeBuilder_;
    }
    /**
     * Final overrides that only narrow the return type for chaining.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog)
  }

  // @@protoc_insertion_point(class_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog)
  private static final TlsKeyLog DEFAULT_INSTANCE;
  static {
    // The shared empty message is built by the no-arg constructor; newBuilder, toBuilder and
    // clearPath all depend on it.
    DEFAULT_INSTANCE = new TlsKeyLog();
  }

  public static TlsKeyLog getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses into a fresh builder without checking initialization; on any failure the partly built
   * message is attached to the thrown exception so callers can see what was read.
   */
  private static final Parser<TlsKeyLog>
      PARSER = new AbstractParser<TlsKeyLog>() {
    @Override
    public TlsKeyLog parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // A plain I/O failure is wrapped as a protocol exception, so this method throws a single
        // exception type.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Same parser instance as getParserForType, exposed statically for code that has no instance at
   * hand.
   */
  public static Parser<TlsKeyLog> parser() {
    return PARSER;
  }

  @Override
  public Parser<TlsKeyLog> getParserForType() {
    return PARSER;
  }

  @Override
  public TlsKeyLog getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

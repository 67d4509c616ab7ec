/*
 * Checks that the envoy protobuf classes under the relocated package still work. A TlsKeyLog with
 * local and remote CIDR ranges is serialized and parsed back equal, field values included, and its
 * descriptor keeps the envoy full name without the relocation prefix. Two file descriptors must
 * list exactly their message types in declaration order.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.Descriptors;
import com.google.protobuf.UInt32Value;

import io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.CidrRange;
import io.grpc.xds.shaded.io.envoyproxy.envoy.extensions.transport_sockets.tls.v3.TlsKeyLog;
import io.grpc.xds.shaded.io.envoyproxy.envoy.type.matcher.v3.FilterStateProto;
import io.grpc.xds.shaded.io.envoyproxy.envoy.type.matcher.v3.HttpInputsProto;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShadedProtoTest {

    @Test
    void tls_key_log_is_serialized_and_parsed_back_equal() throws Exception {
        final TlsKeyLog keyLog = TlsKeyLog.newBuilder()
                .setPath("/var/log/keys")
                .addLocalAddressRange(CidrRange.newBuilder().setAddressPrefix("10.0.0.0").setPrefixLen(UInt32Value.of(8)))
                .addRemoteAddressRange(CidrRange.newBuilder().setAddressPrefix("192.168.0.0").setPrefixLen(UInt32Value.of(16)))
                .build();

        // A round trip through bytes must give an equal message, so every field, including the
        // nested ranges, survives serialization.
        final TlsKeyLog parsed = TlsKeyLog.parseFrom(keyLog.toByteArray());

        assertEquals(keyLog, parsed);
        assertEquals("/var/log/keys", parsed.getPath());
        assertEquals(16, parsed.getRemoteAddressRange(0).getPrefixLen().getValue());
        // The full name in the descriptor still uses the envoy package, not the Java package of
        // the class.
        assertEquals("envoy.extensions.transport_sockets.tls.v3.TlsKeyLog", TlsKeyLog.getDescriptor().getFullName());
    }

    @Test
    void descriptors_list_their_message_types() {
        // FilterStateProto declares one message type and HttpInputsProto declares five, listed in
        // the order the file declares them.
        assertEquals(List.of("FilterStateMatcher"), names(FilterStateProto.getDescriptor()));
        assertEquals(List.of("HttpRequestHeaderMatchInput", "HttpRequestTrailerMatchInput", "HttpResponseHeaderMatchInput",
                "HttpResponseTrailerMatchInput", "HttpRequestQueryParamMatchInput"), names(HttpInputsProto.getDescriptor()));
    }

    /**
     * Collects the simple names of the top-level message types of a protobuf file descriptor, in
     * declaration order.
     */
    private static List<String> names(final Descriptors.FileDescriptor descriptor) {
        return descriptor.getMessageTypes().stream().map(Descriptors.Descriptor::getName).toList();
    }
}

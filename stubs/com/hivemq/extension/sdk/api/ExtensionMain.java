/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api;

import com.hivemq.extension.sdk.api.parameter.ExtensionStartInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStartOutput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopOutput;

public interface ExtensionMain {

    void extensionStart(ExtensionStartInput input, ExtensionStartOutput output);

    void extensionStop(ExtensionStopInput input, ExtensionStopOutput output);
}

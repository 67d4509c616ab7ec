package hps.common;

import org.jetbrains.annotations.NotNull;

/**
 * Why a configuration was rejected.
 */
public record LicenseCheckContext(@NotNull String message) {
}

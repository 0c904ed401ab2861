package app.sdk.init.verification.api;

/**
 * The config a Verifier parses from the remote switch config.
 */
public interface VerifierConfig {
}

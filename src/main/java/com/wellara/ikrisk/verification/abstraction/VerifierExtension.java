/*
 * Supplies a VerifierPlugin instance for a given Android Context.
 */
package com.wellara.ikrisk.verification.abstraction;

import android.content.Context;

import app.core.risk.verification.verifier.VerifierPlugin;

/**
 * 人机验证风控实例
 */
public interface VerifierExtension {
    VerifierPlugin getVerifierInstance(Context context);
}

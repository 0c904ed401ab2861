/*
 * Supplies a Verifier for the given Android Context.
 */
package com.wellara.ikrisk.verification.abstraction;

import android.content.Context;

import risk.verification.Verifier;

/**
 * 人机验证风控实例
 */
public interface VerifierExtension {
    Verifier getVerifierInstance(Context context);
}

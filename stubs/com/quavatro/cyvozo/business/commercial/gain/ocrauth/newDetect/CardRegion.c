/*
 * Stands in for the vendor's native ID-card detector libCardRegion.so, which NewDetectActivity loads
 * (System.loadLibrary("CardRegion")). Only the loading is native here: under Robolectric, CardRegion's
 * native methods are answered by ShadowCardRegion (beside this file), which does the detection.
 */

/* The JNI version the library needs (JNI_VERSION_1_6), as a device's loader asks. */
int JNI_OnLoad(void *vm, void *reserved)
{
    return 0x00010006;
}

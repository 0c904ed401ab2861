package fingerprint.api

/**
 * SDK提供黑盒数据
 */
interface BlackboxProvider {
    /**
     * @param callback 指纹数据回调
     */
    fun fetchBlackbox(callback: (name: String, fp: String?) -> Unit)
}

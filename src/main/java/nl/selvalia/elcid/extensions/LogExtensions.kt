/*
 * Builds log fields from the current thread's stack trace.
 */
package nl.selvalia.elcid.extensions

private const val LOG_TAG = "k_log"
/**
 * Falls back to "-" when the system property is absent.
 */
private val LINE_SEPARATOR: String = System.getProperty("line.separator") ?: "-"

private fun wrapContent(tagString: String?, objectMessage: String?, index: Int): Array<String> {
    val stackTrace = Thread.currentThread().stackTrace

    val className = stackTrace[index].fileName
    val methodName = stackTrace[index].methodName
    val lineNumber = stackTrace[index].lineNumber

    val logInformation = "[ ($className:$lineNumber)#${methodName.substring(0, 1).toUpperCase()}${methodName.substring(1)} ] "

    val tag = tagString ?: className
    val message = objectMessage ?: "Log with null object"

    return arrayOf(tag, message, logInformation)
}

fun logstart(message: String = "") {}

fun logd(message: String) {}

fun logprint(message: String) {}

fun logstop() {}

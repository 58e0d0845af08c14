/*
 * Maps a push type and object id, as the messaging service passes them to the splash activity, to
 * the screen stack to open. The stack is the list screen followed by the detail screen for that
 * object.
 */
package nl.selvalia.elcid.utils

import nl.galdelor.viewnavigation.Screen
import nl.selvalia.elcid.screens.DealsDetailScreen
import nl.selvalia.elcid.screens.DealsScreen
import nl.selvalia.elcid.screens.NewsDetailScreen
import nl.selvalia.elcid.screens.NewsScreen

class PushRouter {

    object PushType {
        const val news = "news"
        const val deals = "deals"

        val allValues = arrayOf(news, deals)
    }

    companion object {
        fun getScreensForNotification(notificationType: String?, objectIdString: String?): List<Screen<*>> {
            if (objectIdString == null) return emptyList()

            // A non-numeric id such as "abc" yields no screens, while "12" yields object 12.
            val objectId = objectIdString.toIntOrNull() ?: return emptyList()

            // Matching is exact and case-sensitive; an unknown or null type yields an empty list.
            return when (notificationType) {
                PushType.news -> listOf(NewsScreen(), NewsDetailScreen(objectId, true))
                PushType.deals -> listOf(DealsScreen(), DealsDetailScreen(objectId, true))
                else -> emptyList()
            }
        }
    }
}

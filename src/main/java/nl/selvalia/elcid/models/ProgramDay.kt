/*
 * Plain holder for one program day's date strings and image URL.
 */
package nl.selvalia.elcid.models

class ProgramDay {
    var day = ""
    var month = ""
    var weekDay = ""
    var formattedDate = ""
    var imageUrl = ""
}

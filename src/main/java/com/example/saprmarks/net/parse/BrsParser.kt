package com.example.saprmarks.net.parse

import com.example.saprmarks.RatingStudent
import com.example.saprmarks.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Signs in to the BRS portal (address from the "saprmarks.brs" system property) and reads the
 * student's marks and the group and institute ratings from its HTML tables.
 */
class BrsParser {

    suspend fun parseAll(user: User): Pair<Map<String, Map<String, String>>, Map<String, List<RatingStudent>>> =
        withContext(Dispatchers.IO) {
            val base = System.getProperty("saprmarks.brs", "https://brs.example/").trimEnd('/')

            // ignoreHttpErrors stops Jsoup from throwing on a non-2xx answer, so the status check
            // below can report the refused sign-in.
            val login = Jsoup.connect("$base/login")
                .data("login", user.login)
                .data("password", user.password)
                .method(Connection.Method.POST)
                .ignoreHttpErrors(true)
                .execute()
            val cookies = login.cookies()
            // A refused sign-in gives no session cookie.
            if (login.statusCode() != 200 || cookies.isEmpty()) {
                throw IllegalStateException("BRS sign-in refused (HTTP ${login.statusCode()})")
            }

            // Every page request sends the cookies from the sign-in answer.
            fun page(path: String): Document = Jsoup.connect("$base/$path").cookies(cookies).get()

            // Pages are fetched one after another. A failed fetch throws, so no partial result is
            // returned.
            val marks = parseMarks(page("marks"))
            val ratings = mapOf(
                "group" to parseRating(page("rating/group/${user.groupSiteId}"), user.name),
                "inst" to parseRating(page("rating/inst"), user.name)
            )
            Pair(marks, ratings)
        }

    // Header row: "Предмет", the checkpoints, "Итого"; then one row per subject. Blank cells are skipped.
    private fun parseMarks(doc: Document): Map<String, Map<String, String>> {
        val rows = doc.select("table tr")
        // A page with no rows gives an empty map rather than an error.
        val header = rows.firstOrNull()?.select("th, td")?.map { it.text() } ?: return emptyMap()
        val result = LinkedHashMap<String, Map<String, String>>()
        for (row in rows.drop(1)) {
            val cells = row.select("td").map { it.text() }
            if (cells.isEmpty()) continue
            val marks = LinkedHashMap<String, String>()
            // Cells are read only up to the shorter of the row and the header. Column 0 is the
            // subject, so marks start at index 1.
            for (i in 1 until minOf(cells.size, header.size)) {
                if (cells[i].isNotBlank()) marks[header[i]] = cells[i]
            }
            // A repeated subject name replaces the earlier row's marks.
            result[cells[0]] = marks
        }
        return result
    }

    // Columns: place, name, rating, group; the header row has no <td> cells and drops out.
    private fun parseRating(doc: Document, myName: String): List<RatingStudent> =
        doc.select("table tr")
            .map { row -> row.select("td").map { it.text() } }
            .filter { it.size >= 4 }
            .map { RatingStudent(it[0], it[1], it[2], it[3], it[1] == myName) }
}

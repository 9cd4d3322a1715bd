package extensions

import dates.DateUtils2

/** The date of [time], e.g. "Mar 5, 2024". */
fun formatDate(time: Long): String = DateUtils2.formatDate(time)

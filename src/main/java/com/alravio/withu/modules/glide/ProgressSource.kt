package com.alravio.withu.modules.glide

import ge.c_2
import ge.i_2
import ge.x_2

class ProgressSource(val source: x_2, val responseBody: WithUGlideModule.ProgressResponseBody) : i_2(source) {

    var totalBytesRead = 0L

    /**
     * Returns the wrapped read's result unchanged. Progress is only observed here.
     */
    override fun read(sink: c_2, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        val contentLength = responseBody.responseBody!!.j()
        if (bytesRead == -1L) {
            // end of stream: report the full content length
            totalBytesRead = contentLength
        } else {
            totalBytesRead += bytesRead
        }
        // This runs after every read, including the final -1, so the listener always sees a
        // completion call.
        responseBody.listener.update(responseBody.request, totalBytesRead, contentLength)
        return bytesRead
    }
}

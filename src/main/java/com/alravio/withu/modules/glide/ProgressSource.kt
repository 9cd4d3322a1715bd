/*
 * Wraps an Okio source so each read adds to a running byte total, which goes to the body's
 * listener with the response URL and content length; at end of stream the total becomes the
 * content length.
 */
package com.alravio.withu.modules.glide

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(val source: Source, val responseBody: WithUGlideModule.ProgressResponseBody) : ForwardingSource(source) {

    var totalBytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        val contentLength = responseBody.responseBody!!.contentLength()
        if (bytesRead == -1L) {
            // end of stream: report the full content length
            totalBytesRead = contentLength
        } else {
            totalBytesRead += bytesRead
        }
        responseBody.listener.update(responseBody.request, totalBytesRead, contentLength)
        return bytesRead
    }
}

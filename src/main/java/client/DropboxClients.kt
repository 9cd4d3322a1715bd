package client

import android.content.Context
import app.dropbox.AddEventListener
import dropbox.DropboxClient

/** The Dropbox client the backup services use: the one [AddEventListener] holds for the saved token. */
fun getClient(context: Context): DropboxClient = AddEventListener.getClient()

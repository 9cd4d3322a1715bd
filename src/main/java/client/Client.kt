package client

import android.content.Context
import app.ui.AppPrefs
import dropbox.DropboxClient

/** The Dropbox client of the account whose access token the backup settings stored. */
fun getClient(context: Context): DropboxClient = DropboxClient(AppPrefs.getStringPref("accessToken"))

/*
 * Stands in for the settings object of the JSON reader the first commit names app.json (a renamed
 * library JSON layer, not served under this name). The generic reader needs no setting.
 */
package app.json;

public final class JsonConfig {
}

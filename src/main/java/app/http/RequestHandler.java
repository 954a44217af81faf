package app.http;

/**
 * A handler of a pending request. HttpRequester keeps a field of this type but calls none of its
 * members.
 */
interface RequestHandler {
}

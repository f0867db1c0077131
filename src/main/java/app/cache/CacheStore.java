package app.cache;

/**
 * How OkGo and an http.HttpRequest keep answers in a cache. The app sets none: OkGo's value and
 * every request's stay null, so each request goes to the network.
 */
public interface CacheStore {
}

/*
 * Shares one LRU map from string keys to LottieComposition objects across the process through
 * getInstance; adding a 21st entry evicts the least recently used one.
 */
package lottie.model;

import androidx.collection.LruCache;

import com.airbnb.lottie.LottieComposition;

/**
 * Process-wide LRU cache holding up to 20 entries keyed by string.
 */
public class CompositionCache {
  private static final CompositionCache instance = new CompositionCache();
  private final LruCache cache = new LruCache<String, LottieComposition>(20);

  CompositionCache() {
  }

  public static CompositionCache getInstance() {
    return instance;
  }

  public LottieComposition get(String cacheKey) {
    // Null keys are ignored on both get and put, so a null key always misses.
    if (cacheKey == null) return null;
    return (LottieComposition) cache.get(cacheKey);
  }

  public void put(String cacheKey, LottieComposition composition) {
    if (cacheKey == null) return;
    cache.put(cacheKey, composition);
  }
}

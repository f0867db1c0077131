/*
 * Contract for token matchers: a regex for the tokens, single-token resolution and whole-text
 * rewriting.
 */
package app.request;

import android.content.Context;

import java.util.Map;

public interface RequestMatcher {
    String getPattern();

    void init(Context context);

    String replaceMatch(String str);

    String replaceWithMap(String str, Map<String, String> map);

    void setMatchProvider(MatchProvider matchProvider);

    void setRules(Object obj);
}

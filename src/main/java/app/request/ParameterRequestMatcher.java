/*
 * Replaces tokens of the form parameter_<key>_end in a text. Values come from a MatchProvider and,
 * when rules exist, pass through MappingRules built from a JSONObject. replaceWithMap collects the
 * distinct tokens and takes each value from the caller's map when present, or from replaceMatch
 * otherwise. It then substitutes them all. Next, the nested GroupRequestMatcher runs a second pass
 * over the result, so group tokens are resolved, including any that the first pass introduced. A
 * provider must be set before any token reaches replaceMatch.
 */
package app.request;

import android.content.Context;

import com.transsion.jsonMapping.utils.MappingLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import mapping.MappingRules;

public class ParameterRequestMatcher implements RequestMatcher {
    private Context context;
    private MatchProvider matchProvider;
    /**
     * Null until setRules gets a JSONObject; while it is null, replaceWithMap skips the group
     * pass.
     */
    private RequestMatcher nestedMatcher;
    private MappingRules rules;

    @Override // app.request.RequestMatcher
    public String getPattern() {
        return "parameter_(.+?)_end";
    }

    @Override // app.request.RequestMatcher
    public void init(Context c) {
        this.context = c;
    }

    @Override // app.request.RequestMatcher
    public void setMatchProvider(MatchProvider provider) {
        matchProvider = provider;
    }

    @Override // app.request.RequestMatcher
    public void setRules(Object o) {
        // Null is accepted and leaves the rules and nested matcher unchanged; any other
        // non-JSONObject throws.
        if (!(o instanceof JSONObject)) {
            if (o != null) {
                throw new IllegalArgumentException("The incoming parameter should be JSONObject!");
            }
            return;
        }

        rules = new MappingRules((JSONObject) o);
        // Repeated setRules calls keep the same nested matcher and only replace its rules, so both
        // matchers share one MappingRules instance.
        nestedMatcher = nestedMatcher != null ? nestedMatcher : new GroupRequestMatcher();
        nestedMatcher.setRules(rules);
    }

    public String extractKey(String token) {
        // Uses lastIndexOf, so "parameter_user_id_end" yields "user_id".
        return token.substring("parameter".length() + 1, token.lastIndexOf("_end"));
    }

    @Override // app.request.RequestMatcher
    public String replaceMatch(String token) {
        String extractKey = extractKey(token);

        MatchProvider matchprovider = matchProvider;
        // A null provider throws NullPointerException. Otherwise the provider's value, null
        // included, goes through the rules when present.
        if (matchprovider != null) {
            String value = matchprovider.getValue(extractKey);
            if (rules != null) {
                return (String) rules.getTargetValue(extractKey, value);
            }
            return value;
        }
        throw new NullPointerException("match provider is null.");
    }

    @Override // app.request.RequestMatcher
    public String replaceWithMap(String text, Map<String, String> map) {
        // A HashSet means each distinct token is resolved once, however often it appears.
        HashSet matches = findMatches(text, this);

        HashMap<String, String> replacements = buildValueMapWithOverrides(matches, this, map);

        String replaceAllInText = replaceAllInText(replacements, text);

        RequestMatcher nestedRequestMatcher = nestedMatcher;
        if (nestedRequestMatcher != null) {
            // The group pass uses buildValueMap, so the caller's overrides never apply to group
            // tokens.
            return replaceAllInText(buildValueMap(findMatches(replaceAllInText, nestedRequestMatcher), nestedMatcher), replaceAllInText);
        }
        return replaceAllInText;
    }

    private HashMap buildValueMapWithOverrides(HashSet<String> hashSet, RequestMatcher requestMatcher, Map<String, String> map) {
        HashMap values = new HashMap();

        for (String token : hashSet) {
            // An override wins only when it is non-null; a key mapped to null falls back to
            // replaceMatch.
            String value = map != null ? map.get(token) : null;
            if (value == null) {
                value = requestMatcher.replaceMatch(token);
            }
            values.put(token, value);
        }
        return values;
    }

    private HashSet findMatches(String str, RequestMatcher requestMatcher) {
        HashSet hashSet = new HashSet();
        try {
            Pattern pattern = Pattern.compile(requestMatcher.getPattern());
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String strGroup = matcher.group();
                MappingLog.d("RequestMatcherV1 match find:" + strGroup);
                hashSet.add(strGroup);
            }
        } catch (Exception e) {
            // A pattern or matching error is logged, and the tokens found so far are returned,
            // possibly none.
            MappingLog.d("RequestMatcherV1 Exception: " + e);
        }
        return hashSet;
    }

    private HashMap buildValueMap(HashSet<String> hashSet, RequestMatcher requestMatcher) {
        HashMap map = new HashMap();

        for (String ss : hashSet) {
            map.put(ss, requestMatcher.replaceMatch(ss));
        }
        return map;
    }

    private String replaceAllInText(HashMap hashMap, String text) {
        // With nothing to replace, the same text comes back without logging.
        if (hashMap.isEmpty()) {
            return text;
        }

        String text1 = text;
        // Replacements follow HashMap iteration order, which is unspecified, so a value that
        // contains another token may or may not be replaced too.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                // A null value turns into an empty string, which deletes the token from the text.
                value = "";
            }
            MappingLog.d("RequestMatcherV1 replaceRequestJson contains:" + text1.contains(key));
            text1 = text1.replace(key, value);
            MappingLog.d("RequestMatcherV1 replaceRequestJson key:" + key);
            MappingLog.d("RequestMatcherV1 replaceRequestJson value:" + value);
        }
        MappingLog.d("RequestMatcherV1 replaceRequestJson:" + text1);
        return text1;
    }
}

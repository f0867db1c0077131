/*
 * Tests the JSON mapping engine directly. ResponseMappingCenterInner.parseMapping turns a backend
 * body into row maps using a responseStr path spec and mappingRules.
 * RequestMappingCenterInner.replaceParams fills parameter_…_end placeholders in a request
 * template. ResponseBeanWrapper turns a mapped answer into wallpapers, dropping items that lack an
 * id or an image. Each spec is parsed with Utils.jsonToMaps before it is passed in.
 */
package com.transsion.jsonMapping;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import app.utils2.AppUtils;

import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.jsonMapping.utils.Utils;
import com.transsion.magazineservice.config.bean.ResponseBeanWrapper;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MappingEngineTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedResponseIsMappedToRows() throws Exception {
        // a source config's responseStr and mappingRules, read the way MappingCenter.getParseMapping reads them
        String responseStr = "{\"data\":\"data_obj->items_array\",\"magazineId\":\"id_string\","
                + "\"imgUrl\":\"image_obj->url_string\",\"title\":\"title_string//headline_string\","
                + "\"descLayoutType\":\"layout_int\",\"deeplinks\":\"links_array=url_string\","
                + "\"out_mgzSession\":\"session_string\"}";
        // descLayoutType's rule maps value 1 to 2 and anything else to 1; appendString adds
        // "?w=1080" to the end of each imgUrl.
        String mappingRules = "{\"descLayoutType\":\"1=2//default=1\",\"appendString\":{\"imgUrl\":\"?w=1080\"}}";
        String response = "{\"session\":\"s-1\",\"data\":{\"items\":["
                + "{\"id\":\"a1\",\"image\":{\"url\":\"http://img.example/a1.jpg\"},\"title\":\"First\",\"layout\":1,"
                + "\"links\":[{\"url\":\"app://a\"},{\"url\":\"app://b\"}]},"
                + "{\"id\":\"a2\",\"image\":{\"url\":\"http://img.example/a2.jpg\"},\"headline\":\"Second\",\"layout\":3,"
                + "\"links\":[]}]}}";

        List<Map<String, Object>> rows = new ResponseMappingCenterInner()
                .parseMapping(Utils.jsonToMaps(responseStr), response, new JSONObject(mappingRules));

        // Three rows: the first holds only the out_-prefixed fields, named without the prefix
        // (session "s-1" becomes mgzSession), and then there is one row per item.
        assertEquals(3, rows.size());
        assertEquals(Map.of("mgzSession", "s-1"), rows.get(0));
        Map<String, Object> first = rows.get(1);
        assertEquals("a1", first.get("magazineId"));
        // The image URL is read through image_obj->url_string, and the appendString rule then adds
        // its suffix.
        assertEquals("http://img.example/a1.jpg?w=1080", first.get("imgUrl"));
        assertEquals("First", first.get("title"));
        // The layout value 1 matches "1=2" and becomes 2.
        assertEquals(2, first.get("descLayoutType"));
        JSONArray links = (JSONArray) first.get("deeplinks");
        assertEquals(2, links.length());
        assertEquals("app://b", links.getString(1));
        Map<String, Object> second = rows.get(2);
        assertEquals("a2", second.get("magazineId"));
        // a2 has no title, so the "//" alternative reads its headline instead.
        assertEquals("Second", second.get("title"));
        // a2's layout 3 matches no entry and takes default=1.
        assertEquals(1, second.get("descLayoutType"));
        // An empty links array still yields a JSONArray, of length 0, rather than a missing key.
        assertEquals(0, ((JSONArray) second.get("deeplinks")).length());
    }

    @Test
    public void requestPlaceholdersAreFilled() throws Exception {
        RequestMappingCenterInner inner = new RequestMappingCenterInner();
        inner.setMappingVersionCode(7);
        // 1513015 fills parameter_versionCode_end, and the 7 set above fills
        // parameter_mappingVersionCode_end.
        inner.init(1513015, "15.1.2.26111");
        inner.setToken("srcA");
        // custom params arrive wrapped as parameter_<key>_end, as MappingCenter.getParamEndMap wraps them
        Map<String, String> params = new HashMap<>();
        // The key is passed already wrapped, exactly as it appears in the template's session
        // field.
        params.put("parameter_srcAmgzSession_end", "sess-9");
        String requestStr = "{\"session\":\"parameter_srcAmgzSession_end\",\"model\":\"parameter_model_end\","
                + "\"v\":\"parameter_versionCode_end\",\"mv\":\"parameter_mappingVersionCode_end\","
                + "\"lang\":\"parameter_language_end\",\"sign\":\"groupStart_md5_@encryptmd5_method@abc_groupEnd\"}";

        // The language rule "en=english" turns the language value en into english in the lang
        // field.
        JSONObject filled = new JSONObject(inner.replaceParams(requestStr, new JSONObject("{\"language\":\"en=english\"}"), params));

        assertEquals("sess-9", filled.getString("session"));
        // parameter_model_end is filled from the device's Build.MODEL.
        assertEquals(Build.MODEL, filled.getString("model"));
        assertEquals("1513015", filled.getString("v"));
        assertEquals("7", filled.getString("mv"));
        assertEquals("english", filled.getString("lang"));
        // The groupStart…groupEnd block is replaced by a computed 32-character hex digest; the
        // marker text is not copied through.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", filled.getString("sign"));
    }

    @Test
    public void bodyThatIsTheRowArrayAndLastItemPaths() throws Exception {
        // no "data" path: the body is the row array; "#>" reads an array's last item; a value map
        // without a default leaves unmatched values as they are
        String responseStr = "{\"magazineId\":\"id_string\",\"imgUrl\":\"sizes_array#>url_string\",\"displayScene\":\"scene_int\"}";
        String response = "[{\"id\":\"b1\",\"scene\":2,\"sizes\":[{\"url\":\"http://img.example/b1-s.jpg\"},{\"url\":\"http://img.example/b1-l.jpg\"}]},"
                + "{\"id\":\"b2\",\"scene\":0,\"sizes\":[{\"url\":\"http://img.example/b2.jpg\"}]}]";

        // "2=1" has no default: b1's scene 2 becomes 1, while b2's scene 0 matches nothing and
        // stays 0.
        List<Map<String, Object>> rows = new ResponseMappingCenterInner()
                .parseMapping(Utils.jsonToMaps(responseStr), response, new JSONObject("{\"displayScene\":\"2=1\"}"));

        // "#>" takes the last item of sizes: b1 has two and yields b1-l, b2 has one and yields it.
        assertEquals(List.of(Map.of("magazineId", "b1", "imgUrl", "http://img.example/b1-l.jpg", "displayScene", 1),
                Map.of("magazineId", "b2", "imgUrl", "http://img.example/b2.jpg", "displayScene", 0)), rows);
    }

    @Test
    public void pathThroughAOneItemArrayGoesOnIntoItsItem() throws Exception {
        // the rows sit in a list inside a wrapper array that holds one item
        String responseStr = "{\"data\":\"data_array->items_array\",\"magazineId\":\"id_string\",\"imgUrl\":\"url_string\"}";
        String response = "{\"data\":[{\"items\":[{\"id\":\"c1\",\"url\":\"http://img.example/c1.jpg\"}]}]}";

        // data_array holds one item, so the path continues into that item's items_array; the empty
        // rules object applies no value maps.
        List<Map<String, Object>> rows = new ResponseMappingCenterInner()
                .parseMapping(Utils.jsonToMaps(responseStr), response, new JSONObject());

        assertEquals(List.of(Map.of("magazineId", "c1", "imgUrl", "http://img.example/c1.jpg")), rows);
    }

    @Test
    public void wallpapersNeedAnIdAndAnImageFromABodyThatMaps() {
        // Installs a single enabled "feed" source config; out_code reads the body's code into the
        // leading out_ row.
        OnlineSyncUtil.getMappingCenter().setTestMappingConfig("[{\"requestSource\":\"feed\",\"enabled\":1,\"destroyTime\":60,"
                + "\"requestType\":\"GET\",\"requestUrl\":\"https://feeds.example/feed/feed\",\"requestStr\":\"?count=5\","
                + "\"responseStr\":{\"data\":\"data_obj->items_array\",\"magazineId\":\"id_string\",\"imgUrl\":\"image_string\",\"out_code\":\"code_int\"}}]");

        // Only w1 is kept: the second item has no id and the third has no image.
        assertEquals(List.of("w1"), wallpaperIds("{\"code\":200,\"data\":{\"items\":[{\"id\":\"w1\",\"image\":\"http://img.example/w1.jpg\"},"
                + "{\"image\":\"http://img.example/w2.jpg\"},{\"id\":\"w3\"}]}}"));
        // an answer to a stale token, and a body that isn't JSON
        assertEquals(List.of(), wallpaperIds("{\"code\":401,\"message\":\"token invalid\"}"));
        // A body that isn't JSON yields an empty list; no exception reaches the test.
        assertEquals(List.of(), wallpaperIds("<html>busy</html>"));
    }

    private static List<String> wallpaperIds(String response) {
        // The source "feed" matches the requestSource of the config installed above, so that
        // config's responseStr is used.
        ResponseBean answer = new ResponseBean(response, "feed", 200, "online", "tag");
        return new ResponseBeanWrapper(new SysConfigBean("en"), answer).getOnlineWpList().stream()
                .map(wp -> wp.magazine_id).collect(Collectors.toList());
    }
}

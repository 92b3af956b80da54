/*
 * Manual check that fetches the categories and prints the resulting JSON to standard output; the
 * other callbacks are left empty. executeCategoriesJson works on its own thread, so main returns
 * at once and the printing happens later on that thread.
 */
package tk.zalledex.kinodom.parser;

import org.json.JSONObject;

public class DomKinoTest {
    public static void main(String[] args) {
        KinoDomApis kinoDomApis = new KinoDomApis();
        kinoDomApis.setRequestCompleted(new KinoDomApis.RequestCompleted() {
            @Override
            public void categoriesRequestCompleted(JSONObject result) {
                System.out.println(result.toString());
            }

            @Override
            public void searchRequestCompleted(JSONObject results) {

            }

            @Override
            public void videosListRequestCompleted(JSONObject result) {

            }

            @Override
            public void playListRequestJson(String url) {

            }

            @Override
            public void autoCompleteCompleted(JSONObject result) {

            }

        });
        kinoDomApis.executeCategoriesJson();
    }
}

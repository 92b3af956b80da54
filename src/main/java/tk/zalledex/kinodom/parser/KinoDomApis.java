/*
 * Scrapes the kino-dom site with Jsoup and turns its pages into JSON: categories, search results,
 * video lists, autocomplete suggestions and a playlist URL. Each public request starts its own
 * thread and hands the result to the current RequestCompleted listener on that thread, mostly null
 * when the fetch or parse fails. Search and list requests share getVideosFromDoc, which builds one
 * entry per post block with getVideoInfo and parseElements. The session cookie read during the
 * category request is kept in a static field shared by every instance.
 */
package tk.zalledex.kinodom.parser;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KinoDomApis {
    /**
     * Overwritten with the session cookie on each successful categories request and shared by all
     * instances.
     */
    private static String PHPSESSID = "";
    /**
     * No-op default, so worker threads can report results even when setRequestCompleted was never
     * called.
     */
    private RequestCompleted requestCompleted = new RequestCompleted() {
        @Override
        public void categoriesRequestCompleted(JSONObject result) {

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
    };

    public void setRequestCompleted(RequestCompleted requestCompleted) {
        this.requestCompleted = requestCompleted;
    }

    /**
     * Loads the page at url and reports the value of the first input named pl. Null is reported
     * when that value is empty, when no such input exists, or when the fetch throws an
     * IOException; any other exception ends the thread with no callback.
     */
    public void executePlayListJson(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection.Response response = Jsoup.connect(url).method(Connection.Method.GET).ignoreContentType(true).execute();
                    System.out.println("response");
                    System.out.println(response.body());
                    System.out.println("response 1");
                    Document doc = response.parse();
                    // Both branches below return, so only the first input named pl is ever looked
                    // at.
                    Elements elements = doc.select("input[name]");
                    for (Element input : elements) {
                        if (input.attr("name").equals("pl")) {
                            String localUrl = input.attr("value");
                            if (localUrl != null && localUrl.length() != 0) {
                                requestCompleted.playListRequestJson(localUrl);
                                return;
                            } else {
                                requestCompleted.playListRequestJson(null);
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                requestCompleted.playListRequestJson(null);
            }
        }).start();
    }

    /**
     * Shorthand for the first page of results.
     */
    public void executeSearchResultJson(String query) {
        executeSearchResultJson(query, 1);
    }

    /**
     * Posts the query to the site's AJAX search and reports the suggestions; on any exception only
     * the stack trace is printed and the listener is not called.
     */
    public void getAutoComplete(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection.Response response = Jsoup.connect("http://kino-dom.org/engine/ajax/search.php")
                            .ignoreContentType(true)
                            .data("query", query)
                            .method(Connection.Method.POST)
                            .execute();
                    requestCompleted.autoCompleteCompleted(executeAutoCompleteFromDoc(response.parse()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds an object whose auto_complete array holds url, name and description from each anchor
     * with at least two children, taking the text of its first and second child. Links into
     * news-kino-serials are skipped, and a null document gives null.
     */
    private JSONObject executeAutoCompleteFromDoc(Document doc) {
        if (doc != null) {
            Elements links = doc.select("a[href]");
            JSONArray jsonArray = new JSONArray();
            for (Element anchor : links) {
                String link = anchor.attr("href");
                if (!link.toLowerCase().contains("kino-dom.org/news-kino-serials") && anchor.children().size() > 1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", link);
                        jsonObject.put("name", anchor.child(0).text());
                        jsonObject.put("description", anchor.child(1).text());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            try {
                return new JSONObject().put("auto_complete", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs the site search for one results page and reports the parsed video list, or null after
     * an IOException.
     */
    public void executeSearchResultJson(final String query, final int pageNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // result_from is the index of the first result at 16 per page, e.g. page 3
                    // gives (3 - 1) * 16 + 1 = 33. The query is percent-encoded as windows-1251
                    // with spaces written as %20 instead of +, and the request gives up after 5000
                    // ms.
                    Connection.Response response = Jsoup.connect("http://kino-dom.org")
                            .data("do", "search")
                            .data("subaction", "search")
                            .data("search_start", pageNumber + "")
                            .data("full_search", "1")
                            .data("result_from", (((pageNumber - 1) * 16 + 1) + ""))
                            .data("expand", "1")
                            .data("story", URLEncoder.encode(query, "windows-1251").replaceAll("\\+", "%20"))
                            .data("titleonly", "3")
                            .data("searchuser", "")
                            .data("replyless", "0")
                            .data("replylimit", "0")
                            .data("searchdate", "0")
                            .data("beforeafter", "after")
                            .data("catlist%5B%5D", "0")
                            .data("sortby", "")
                            .data("resorder", "desc")
                            .data("showposts", "0").method(Connection.Method.POST)
                            .timeout(5000)
                            .execute();
                    requestCompleted.searchRequestCompleted(getVideosFromDoc(response.parse()));
                } catch (IOException e) {
                    e.printStackTrace();
                    requestCompleted.searchRequestCompleted(getVideosFromDoc(null));
                }
            }
        }).start();
    }

    /**
     * Reads the home page's links in order and reports a categories array of id, name and a paged
     * url template, or null on an IO or JSON error.
     */
    public void executeCategoriesJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection.Response response = Jsoup.connect("http://kino-dom.org/").method(Connection.Method.GET).execute();
                    Document doc = response.parse();
                    PHPSESSID = response.cookie("PHPSESSID");
                    boolean startParsing = false;
                    int id = 0;
                    Elements links = doc.select("a[href]");
                    JSONArray jsonArray = new JSONArray();
                    // Collection starts at the first link containing kino-dom.org/asian, that link
                    // included because the flag is set before the check below, and stops for good
                    // at the first news-kino-serials link. The dorama, TV and sport sections are
                    // skipped even inside that range and take no id.
                    for (Element link : links) {
                        if (link.attr("href").toLowerCase().contains("kino-dom.org/asian"))
                            startParsing = true;
                        if (link.attr("href").toLowerCase().contains("kino-dom.org/news-kino-serials") || link.attr("href").toLowerCase().contains("kino-dom.org/news-kino-serials"))
                            break;
                        if(link.attr("href").toLowerCase().contains("kino-dom.org/dorama")||
                                link.attr("href").toLowerCase().contains("kino-dom.org/online-tv")||
                        link.attr("href").toLowerCase().contains("kino-dom.org/people-tv")||
                        link.attr("href").toLowerCase().contains("kino-dom.org/sport-tv")||
                        link.attr("href").toLowerCase().contains("kino-dom.org/fun-tv"))continue;
                        if (startParsing) {
                            JSONObject jo = new JSONObject();
                            // ids run from 0 over the kept links only.
                            jo.put("id", id);
                            jo.put("name", link.text());
                            // The url becomes a format template for a page number, e.g. an href
                            // ending in /asian/ becomes one ending in /asian/page/%s/.
                            jo.put("url", link.attr("href") + "page/%s/");
                            jsonArray.put(jo);
                            id++;
                        }

                    }
                    JSONObject categories = new JSONObject();
                    categories.put("categories", jsonArray);
                    requestCompleted.categoriesRequestCompleted(categories);
                    // Returning here keeps the null callback below for the failure paths only.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestCompleted.categoriesRequestCompleted(null);
            }
        }).start();
    }

    /**
     * Fetches one list page and reports its parsed videos, or null after an IOException.
     */
    public void executeVideosListJson(final String link) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection.Response response = Jsoup.connect(link).method(Connection.Method.GET).execute();
                    requestCompleted.videosListRequestCompleted(getVideosFromDoc(response.parse()));
                } catch (IOException e) {
                    e.printStackTrace();
                    requestCompleted.videosListRequestCompleted(null);
                }
            }
        }).start();
    }

    /**
     * Wraps the entries in a videos_list array; a null document or a JSON error gives null.
     */
    private JSONObject getVideosFromDoc(Document doc) {
        if (doc == null) return null;
        try {
            Elements elements = doc.select("div[class]");
            JSONArray jsonArray = new JSONArray();
            for (Element div : elements) {
                // The class attribute must equal post info exactly, so a block with extra or
                // reordered classes is not matched; blocks for which getVideoInfo returns null are
                // dropped.
                if (div.attr("class").equals("post info")) {
                    JSONObject jsonObject = getVideoInfo(div);
                    if (jsonObject != null)
                        jsonArray.put(jsonObject);
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videos_list", jsonArray);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one video entry: the url comes from the block's first child, and every descendant,
     * the block itself included, is matched by its exact class name. Elements without a class are
     * checked for the director and cast labels, whose parent row goes to parseElements. A missing
     * genre list makes the whole entry null.
     */
    private static JSONObject getVideoInfo(Element div1) {
        try {
            Elements divs2 = div1.getAllElements();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("favorite", false);
            jsonObject.put("viewed", false);
            jsonObject.put("url", div1.child(0).attr("href"));
            for (Element element : divs2) {
                String className = element.className();
                if (className.length() > 0) {
                    if (className.equals("date")) {
                        jsonObject.put("update_date", element.text());
                    } else if (className.equals("post-image")) {
                        // The image comes from a CSS url(...) in the style, e.g. background:
                        // url(/img/a.jpg) splits into a second piece /img/a.jpg) and then loses
                        // its closing parenthesis.
                        String[] splitted = element.attr("style").split("\\(");
                        if (splitted.length >= 2) {
                            String imageUrl = splitted[1].replaceAll("\\)", "");
                            jsonObject.put("picture_url", imageUrl);
                        }
                    } else if (className.equals("post-title")) {
                        jsonObject.put("title_ru", element.text());
                    } else if (className.equals("post-title-eng")) {
                        jsonObject.put("title_en", element.text());
                    } else if (className.equals("post-perevod")) {
                        // The label and value children are joined with a space; with fewer than
                        // two children the key is left out.
                        if (element.children().size() >= 2)
                            jsonObject.put("translate", element.child(0).text() + " " + element.child(1).text());
                    } else if (className.equals("post-year")) {
                        if (element.children().size() >= 2)
                            jsonObject.put("release_date", element.child(0).text() + " " + element.child(1).text());
                    } else if (className.equals("post-genre")) {
                        JSONArray parsedElement = parseElements(element);
                        // Returning null drops this video from the list built in getVideosFromDoc.
                        if (parsedElement == null)
                            return null;
                        jsonObject.put("genres", parsedElement);
                    } else if (className.equals("post-story")) {
                        jsonObject.put("description", element.text());
                    }

                } else {
                    if (element.text().equals("Режиссер:")) {
                        // parseElements may return null, and org.json's put with a null value
                        // removes the key, so directors or actors are then absent from the entry.
                        jsonObject.put("directors", parseElements(element.parent()));
                    } else if (element.text().equals("В главных ролях:")) {
                        jsonObject.put("actors", parseElements(element.parent()));
                    }
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the second child of a row as a list of links, each becoming a url and name pair. A row
     * with fewer than two children gives null. So does the whole row if any link points into
     * news-kino-serials, which the genre branch of getVideoInfo uses to drop the entry.
     */
    private static JSONArray parseElements(Element parent) {
        if (parent.children().size() >= 2) {
            Element child = parent.child(1);
            JSONArray jsonArray = new JSONArray();
            for (Element anchor : child.children()) {
                JSONObject jsonObject = new JSONObject();
                String url = anchor.attr("href");
                if (!url.toLowerCase().contains("kino-dom.org/news-kino-serials")) {
                    try {
                        jsonObject.put("url", url);
                        jsonObject.put("name", anchor.text());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else return null;
            }
            return jsonArray;
        }
        return null;
    }

    /**
     * Every method is called on the request's worker thread, not on the thread that started the
     * request.
     */
    public interface RequestCompleted {
        public void categoriesRequestCompleted(JSONObject result);

        public void searchRequestCompleted(JSONObject results);

        public void videosListRequestCompleted(JSONObject results);

        public void playListRequestJson(String url);

        public void autoCompleteCompleted(JSONObject result);
    }

}

package au.com.zaldanor.radps.utils;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Fetches "articles.json" from a developer preview server and parses the articles it lists (a
 * JSON array of article entities), for a LoadAt of type LOAD_VIA_PHONEGAP_SERVER. It needs only
 * its injected fields: no owner, no postConstruct.
 */
public class DownloadAndParseArticlesJsonOperation {

    @Inject HttpUtils _httpUtils;
    @Inject EntityDeliveryServiceParser _parser;

    public DownloadAndParseArticlesJsonOperation() {
    }

    /**
     * Runs on the calling thread, which must not be the main thread.
     *
     * @param serverUrl the preview server's base URL, e.g. "http://192.168.0.2:3000"
     */
    public ArrayList<ArticleDescriptor> downloadAndParse(String serverUrl) throws IOException, DistributionException, EntityDeliveryServiceParserException {
        String url = serverUrl.endsWith("/") ? serverUrl + "articles.json" : serverUrl + "/articles.json";
        Request request = _httpUtils.createRequestBuilder().url(url).build();
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                throw new DistributionException(response.code() == 404 ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE,
                        "Invalid articles.json response: " + response, null, request.url(), response.code());
            }
            return new ArrayList<ArticleDescriptor>(_parser.parseArticles(body.byteStream()));
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Parses the "articles" array of a JSON object into SummaryArticle objects, delegating each
 * element to SummaryArticle.parse. parseJson appends to the current list and returns this, while
 * setArticles replaces the list outright.
 */
package it.taldalor.hydra;

import it.taldalor.downloader.call.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Summary implements IParsable<Summary>, Serializable {

	private LinkedList<SummaryArticle> articles = new LinkedList<>();

	public LinkedList<SummaryArticle> getArticles() {
		return articles;
	}
	public void setArticles(LinkedList<SummaryArticle> articles) {

		this.articles = articles;
	}

	@Override
	public Summary parseJson(String JSONString) throws JSONException {
		JSONArray services = (new JSONObject(JSONString)).getJSONArray("articles");
		for (int i = 0; i < services.length(); i++) {
			JSONObject object = services.getJSONObject(i);
			articles.add(SummaryArticle.parse(object));
		}

		return this;
	}
}

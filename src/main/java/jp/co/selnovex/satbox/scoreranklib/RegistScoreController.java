package jp.co.selnovex.satbox.scoreranklib;

import android.net.Uri;

/** Stores a player's score in a ranking on the server. */
public class RegistScoreController extends HttpController
{
	private final int rankingKind;
	private final int score;
	private final String name;

	public RegistScoreController(int rankingKind, int score, String name) {
		this.rankingKind = rankingKind;
		this.score = score;
		this.name = name;
	}

	public void registScore() {
		// Encoding keeps spaces, "&" and non-ASCII letters inside one parameter, as in "アリス A&B".
		request("regist?kind=" + rankingKind + "&score=" + score + "&name=" + Uri.encode(name));
	}
}

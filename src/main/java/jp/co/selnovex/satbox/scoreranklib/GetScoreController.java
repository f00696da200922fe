package jp.co.selnovex.satbox.scoreranklib;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** Fetches the top places of a ranking, highest score first, or lowest first when reversed. */
public class GetScoreController extends HttpController
{
	private final int rankingKind;
	private int rank;
	private boolean reverse;
	private List<Score> highScoreList;

	public GetScoreController(int rankingKind) {
		this.rankingKind = rankingKind;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void getHighScore() {
		// Call setRank and setReverse first, or 0 and false are sent.
		request("ranking?kind=" + rankingKind + "&rank=" + rank + "&reverse=" + reverse);
	}

	/** The entries in rank order, once getHighScore has finished with true. */
	public List<Score> getHighScoreList() {
		// Null until a request has been read in full.
		return highScoreList;
	}

	@Override
	void read(BufferedReader answer) throws IOException {
		List<Score> list = new ArrayList<Score>();
		for (String line; (line = answer.readLine()) != null; ) {
			// Each line is "score name" with the name URL-encoded. The limit of 2 keeps the
			// decoded spaces in the name. A malformed line throws, and request then reports false.
			String[] entry = line.split(" ", 2);
			list.add(new Score(Integer.parseInt(entry[0]), URLDecoder.decode(entry[1], "UTF-8")));
		}
		// Assigned only after every line parses, so a failed read keeps the previous list.
		highScoreList = list;
	}
}

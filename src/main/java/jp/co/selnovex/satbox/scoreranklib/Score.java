/*
 * Holds one ranking entry: a score and the already-decoded name that GetScoreController reads from
 * each answer line.
 */
package jp.co.selnovex.satbox.scoreranklib;

/** One entry of a ranking. */
public class Score
{
	private final int score;
	private final String name;

	Score(int score, String name) {
		this.score = score;
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public String getName() {
		return name;
	}
}

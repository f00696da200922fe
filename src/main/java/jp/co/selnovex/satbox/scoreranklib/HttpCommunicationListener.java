/*
 * Called by HttpController on the UI thread with whether a request succeeded.
 */
package jp.co.selnovex.satbox.scoreranklib;

public interface HttpCommunicationListener
{
	void onFinish(boolean result);
}

/*
 * Runnable that calls exchangeAuthCode with filePath through a token manager built on the owner's
 * activity. It then finishes the activity with code 200, or with the AuthException's code,
 * message, title and detail. Other exceptions are not caught here.
 */
package jp.co.beltelio.prt.PrintUtil;

class ServerRequestTask implements Runnable {

	ServerRequestTask(CertificateWebViewClient owner, String filePath) {
		super();

		this.owner = owner;
		this.filePath = filePath;
	}
	@Override
	public void run() {
		try {
			OAuthTokenManager oAuthTokenManager = new OAuthTokenManager(owner.activity);
			oAuthTokenManager.exchangeAuthCode(filePath);
			owner.activity.finishWithResult(200,null,"null", null, null);
		}catch(AuthException e){
			owner.activity.finishWithResult(e.getCode(),e.getMessage(),e.getMessage(), e.getTitle(),e.getDetail());
		}
	}

	private final CertificateWebViewClient owner;
	private final String filePath;
}

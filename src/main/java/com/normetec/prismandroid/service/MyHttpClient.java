package com.normetec.prismandroid.service;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Client HTTP de l'application : delais de connexion et de lecture bornes, pour que les envois au
 * serveur ne bloquent pas indefiniment en zone mal couverte.
 */
@SuppressWarnings("deprecation")
public class MyHttpClient extends DefaultHttpClient {
	private static final int DELAI_CONNEXION_MS = 10000;
	private static final int DELAI_LECTURE_MS = 60000;

	public MyHttpClient() {
		super();
		HttpParams params = getParams();
		// The connect limit of 10 s covers only opening the socket.
		HttpConnectionParams.setConnectionTimeout(params, DELAI_CONNEXION_MS);
		// The read limit of 60 s bounds each wait for data, not the whole exchange, so a slow
		// steady answer can take longer.
		HttpConnectionParams.setSoTimeout(params, DELAI_LECTURE_MS);
	}
}

package com.normetec.prismandroid.stacktraces;

/**
 * Informations sur l'application et l'appareil, renseignees par ExceptionHandler.register et
 * reprises dans les rapports de plantage et les fichiers de logs.
 */
public class G {
	/** repertoire des fichiers .stacktrace */
	public static String FILES_PATH = null;
	/**
	 * These defaults stay in reports written before register, or when a lookup fails.
	 */
	public static String APP_VERSION = "unknown";
	public static String APP_PACKAGE = "unknown";
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
}

/*
 * Opens SSL client sockets for RMI, trusting the certificates in a JKS truststore file in the
 * working directory when that file exists. Each createSocket call reloads the trust managers,
 * builds a fresh SSLContext, connects, then enables only the supported protocols left after
 * filterArray removes SSLv2Hello and SSLv3. No state is kept between calls.
 */
package com.elbelio.sanproject.rmi.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL용 클라이언트 소켓 생성 작업을 수행합니다.
 */
public class SanSSLClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = -9000185163512793691L;
	
	/** 신뢰 상관 목록 파일 이름 */
	private static final String TRUSTSTORE_FILE = "RsdRmiSSLTrustStore";
	
	/** JKS TrustStore 설정용 비밀번호 */
	private static final char [] TRUSTSTORE_PW = "TRUSTSTORE_PASSWORD_PLACEHOLDER".toCharArray();
	
	/** Work directory */
	private static final String WORK_DIR = ".." + File.separator + "..";

	/** Mappiniset directory path */
	private static final String MAPPINISET_PATH = WORK_DIR + File.separator + "supervisor" + File.separator + "mappiniset";
	
	/** Config directory */
	private static final String CONFIG_DIR_PATH = MAPPINISET_PATH + File.separator + "MpSsl" + File.separator + "cnf";
	
	/** Default directory */
	private static final String DEFAULT_DIR_PATH = MAPPINISET_PATH + File.separator + "MpSsl" + File.separator + "def";
	
	/** SSL settings file name */
	private static final String SSL_SET_FILE_NAME = "MappSsl.properties";
	
	/** Settings file */
	private static final String CONFIG_FILE_PATH = MAPPINISET_PATH + File.separator + SSL_SET_FILE_NAME;
	
	/** Default file */
	private static final String DEFAULT_FILE_PATH = MAPPINISET_PATH + File.separator + SSL_SET_FILE_NAME;

	
	private static final String KEY_PROTOCOLS			= "com.elbelio.sanproject.ssl.protocols";
	private static final String KEY_CIPHERSUITES		= "com.elbelio.sanproject.ssl.ciphersuites";

    /**
     * Hash and equality depend only on the runtime class, so any two instances of this factory are
     * interchangeable, which lets RMI treat them as one factory when it compares factories.
     */
    @Override
	public int hashCode() {
	 return getClass().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(obj==this){
			return true;
		}
		// Comparing exact classes rather than using instanceof keeps a subclass instance unequal
		// to this class.
		return getClass().equals(obj.getClass());
	}


    /**
     * Loads the truststore file if it exists.
     * 
     * @return trust managers of the truststore; when the file does not exist, those of the JDK's default truststore
     */
    private TrustManager[] getTrustManagers() throws IOException, GeneralSecurityException{
    	InputStream istream = null;
    	KeyStore tstore = null;
    	
    	// Use the truststore file if it exists
		File f = new File(TRUSTSTORE_FILE);
		// The relative file name is resolved against the process working directory, so the result
		// depends on where the JVM was started.
		if(f.exists()) {
	    	try {
				istream = new FileInputStream(TRUSTSTORE_FILE);
				tstore = KeyStore.getInstance("JKS");
				tstore.load(istream, TRUSTSTORE_PW);
	    	} finally {
	    		if (istream != null) {
	    			istream.close();
	    		}
	    	}
		}
		// Without a truststore file tstore stays null, and the JDK's default truststore is used.
    	TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    	tmFactory.init(tstore);
		return tmFactory.getTrustManagers();
    }
    
    @Override
    public Socket createSocket(String host, int port) throws IOException {

    	TrustManager[] trustManager = null;
    	SSLContext context = null;
    	try {
	    	trustManager = getTrustManagers();
	    	context = SSLContext.getInstance("SSL");
			// Only trust managers are passed: no key managers means the client presents no
			// certificate, and a null random source leaves the platform default in place.
			context.init(null, trustManager, null);
    	} catch (Exception e) {
    		// Any checked failure from loading the truststore or building the context surfaces to
    		// RMI as an IOException carrying the original cause.
    		throw new IOException(e);
    	} 
    	
    	// Socket Establish.
		SSLSocketFactory socketFactory = context.getSocketFactory();
		SSLSocket soc = (SSLSocket)socketFactory.createSocket(host,port);
	   

		// For example, supported {"SSLv3","TLSv1.2","TLSv1.3"} becomes enabled
		// {"TLSv1.2","TLSv1.3"}.
		soc.setEnabledProtocols(filterArray(soc.getSupportedProtocols(), new String[]{"SSLv2Hello", "SSLv3"}));
    	return soc;
    }
    
    /**
     * Returns the entries of supportedArray that match no entry of exceptArray by equals, keeping
     * their order. It returns null when either argument is null or when nothing remains.
     */
    private String []filterArray(String[] supportedArray, String[] exceptArray)
    {
    	boolean flg;
    	ArrayList<String> filterElem = new ArrayList<String>();

    	String[] res = null;

    	if((null != supportedArray) && (null != exceptArray))
    	{
    		for(String targetVal : supportedArray)
    		{
    			flg = false;

    			for(String exceptVal : exceptArray)
    			{
    				if(targetVal.equals(exceptVal))
    				{
    					flg =true;
    					break;
    				}
    			}

    			if(false == flg)
    			{
    				filterElem.add(targetVal);
    			}

    		}
    	}

		// An empty result is reported as null, not as a zero-length array.
		if(false == filterElem.isEmpty())
		{
			// 指定のList→Arrayの変換
			res = filterElem.toArray(new String[0]);
		}

    	return res;

    }

}

package com.elbelio.sanproject.rmi.ssl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Creates the truststore file that holds the certificate trusted for SSL connections.
 */
public class SanSSLTrustStore {
	
	/**
	 * Only static methods, so no instances.
	 */
	private SanSSLTrustStore() {
		
	}

	/** Truststore file name */
	private static final String TRUSTSTORE_FILE = "RsdRmiSSLTrustStore";
	/** JKS TrustStore设置用密码*/
	private static final char [] TRUSTSTORE_PW = "TRUSTSTORE_PASSWORD_PLACEHOLDER".toCharArray();
	
	/**
	 * The fixed alias means the store always holds exactly one certificate entry.
	 */
	private static final String DEFAULT_CERT_ALIAS = "mykey";
	
	/**
	 * Creates the truststore file from the given X.509 certificate file.
	 *  
	 * @param certFileName set target certificate file
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static void createTrustStoreFile(String certFileName) throws IOException, GeneralSecurityException {
		
		FileInputStream istream = null;
		KeyStore tstore = null;
		FileOutputStream sstream = null;
		
		try {
			// Only the first certificate in the file is read.
			istream = new FileInputStream(certFileName);
			// read the X.509 certificate
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate cert = cf.generateCertificate(istream);
			
			// new empty keystore holding only this certificate
			tstore = KeyStore.getInstance ("JKS");
			tstore.load (null, TRUSTSTORE_PW);
			tstore.setCertificateEntry (DEFAULT_CERT_ALIAS, cert);
			
		} finally {
			if (istream != null) {
				istream.close();
			}
		}
		
		// The file is written only after the certificate has been read. A bad certificate file
		// leaves any existing truststore untouched.
		try {
			// write (or overwrite) the truststore file
			sstream = new FileOutputStream(TRUSTSTORE_FILE);
			tstore.store(sstream, TRUSTSTORE_PW);
		} finally {
			if (sstream != null) {
				sstream.close();
			}
		}
	}
}

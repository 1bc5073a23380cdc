/*
 * Lazily creates one shared TLS SSLContext whose trust managers trust only a single X.509
 * certificate read from the app's assets. The certificate becomes the only entry of an empty
 * in-memory KeyStore, which initializes a default TrustManagerFactory. getInstance builds the
 * context once, and clear drops it so the next call builds it again.
 */
package com.velnevik.icolleague2.utils.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore {

    private SSLContext sslContext;
    private static KeyPinStore mInstance=null;
    private KeyPinStore(Context context,String cerFileName) throws CertificateException, KeyStoreException,
            IOException, NoSuchAlgorithmException, KeyManagementException {
        sslContext = SSLContext.getInstance("TLS");
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput=null;
        BufferedInputStream bis1=null;
        try {
            // The asset name is cerFileName plus ".cer"; the catch only rethrows, so a missing
            // asset propagates and no instance is stored.
            caInput=context.getApplicationContext().getAssets().open(cerFileName+".cer");
            bis1= new BufferedInputStream(caInput);
        } catch (IOException e) {
            throw e;
        }
        Certificate ca=null;
        try {
            ca = cf.generateCertificate(bis1);
        }finally {
            // Closing the buffered stream also closes the asset stream, and the finally block runs
            // when parsing fails as well.
            bis1.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty store, so the only trusted entry is the certificate
        // under alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
    }

    public static synchronized KeyPinStore getInstance(Context context,String cerFileName) throws CertificateException,
            IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // The first call fixes the certificate; a later call with another cerFileName gets the
        // same instance until clear is called.
        if(mInstance==null){
            mInstance=new KeyPinStore(context,cerFileName);
        }
        return mInstance;
    }
    public SSLContext getContext() {
        return sslContext;
    }
    /**
     * Resets the shared static even though it is an instance method; any SSLContext already handed
     * out keeps working.
     */
    public void clear() {
        mInstance=null;
    }

}

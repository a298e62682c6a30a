package com.miveto.almanyaimsakiyesi2014;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory whose static helper trusts only one certificate loaded from a raw resource.
 */
public class ClientSSLSocketFactory extends SSLCertificateSocketFactory{

    public ClientSSLSocketFactory(int handshakeTimeoutMillis) {
        super(handshakeTimeoutMillis);
    }

    /**
     * The returned factory accepts only servers whose chain leads to this one certificate; the
     * system CAs are not consulted.
     */
    public static SSLSocketFactory getSocketFactory(Context con, int resid) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException{
        //create a instance of a CertificateFactory. This instance will be used to create a new certificate.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        //load the certificate from the given raw resource
        InputStream caInput = null;
        Certificate ca = null;
        //try to open the certificate file in the res/raw directory
        try {
            caInput = new BufferedInputStream(con.getResources().openRawResource(resid));
            // Only the first certificate in the resource is read.
            ca = cf.generateCertificate(caInput);
            //print the certificate subject
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            if(caInput != null){
                caInput.close();
            }
        }

        //Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before entries can be set; loading with null creates an empty
        // one.
        keyStore.load(null, null);//create an empty KeyStore
        keyStore.setCertificateEntry("ca", ca);//add the certificate to the KeyStore

        //create a TrustManager that trusts the CAs in KeyStore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);//add the certificate to the TrustManager

        //create an SSLContext that uses the TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are passed, so no client certificate is offered.
        context.init(null, tmf.getTrustManagers(), null);

        //return a SSLSocketFactory with the SSLContext created
        return context.getSocketFactory();
    }

}

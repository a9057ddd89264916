package com.jetbrains.certificates.chain;

import com.app.runtime.core.Application2;
import com.app.feedback.ReflectionHelper;
import com.jetbrains.hub.http.CertificateSource;
import com.jetbrains.hub.http.ChainResult;
import com.jetbrains.hub.http.RequestMode;
import com.jetbrains.certificates.http.crypto.rsa.keys.spec.RsaKeyParams;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class CertificateChainValidator {
  private static int stage;
  private static int stageOk;
  private static int stageFailed;
  private final CertificateSource sources;
  private static boolean strictMode;
  private static final String[] decodedStrings;
  private static final String[] cachedStrings;
  public CertificateChainValidator(CertificateSource sources) {
    this.sources = sources;
  }

  @NotNull
  protected Object loadCertificate(int callSiteId, short callMethodId, short callLinenum) throws Exception {
    try {
      long callId = (long) callSiteId << 32 | (long) callMethodId << 48 >>> 32 | (long) callLinenum << 48 >>> 48;
      Object[] factoryArgs0 = ReflectionHelper.args(lookupString(1901301420 - (char) -31311, -1901301420 - -5006, (int) callId));
      Method toFactory0 = ReflectionHelper.findMethod(4461033262871797490L, callId);
      Object factory0;
      try {
        factory0 = toFactory0.invoke(null, factoryArgs0);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] factoryArgs1 = ReflectionHelper.args(new ByteArrayInputStream((byte[]) this.sources.rootCertificate));
      Method toFactory1 = ReflectionHelper.findMethod(4461020825650221689L, callId);
      try {
        return (Certificate) toFactory1.invoke(factory0, factoryArgs1);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @NotNull
  public final Object validateChain(int callSiteId, byte[] peerCertBytes, Collection interCaCertBytes, short callMethodId, boolean DEBUG, short callLinenum) throws Exception {
    try {
      long callId = (long) callSiteId << 32 | (long) callMethodId << 48 >>> 32 | (long) callLinenum << 48 >>> 48;
      long loadCaKey = callId ^ 0x41d12bce5fe2L;
      int loadCaSite = (int) (loadCaKey >>> 32);
      int loadCaMethod = (int) (loadCaKey << 32 >>> 48);
      int loadCaLinenum = (int) (loadCaKey << 48 >>> 48);
      long validateKey = callId ^ 0x22ed4232a76cL;
      int validateSite = (int) (validateKey >>> 32);
      int validateMethod = (int) (validateKey << 32 >>> 48);
      int validateLinenum = (int) (validateKey << 48 >>> 48);
      long pubKeyId = callId ^ 0x876b12fa017L;
      long signatureKey = callId ^ 0x4d64eabc0dbL;
      Object[] factoryArgs0 = ReflectionHelper.args(lookupString(1520280930 - 20042, -1520280930 - -18049, (int) callId));
      Method toFactory0 = ReflectionHelper.findMethod(7064608279474897168L, callId);
      CertificateFactory factory0;
      try {
        factory0 = (CertificateFactory) toFactory0.invoke(null, factoryArgs0);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] factoryArgs1 = ReflectionHelper.args(new ByteArrayInputStream((byte[]) this.sources.revocationList));
      Method toFactory1 = ReflectionHelper.findMethod(7064197172818480526L, callId);
      Collection otherCrls;
      try {
        otherCrls = (Collection) toFactory1.invoke(factory0, factoryArgs1);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean lenMode = isLenient();
      Object[] factoryArgs2 = ReflectionHelper.args(new ByteArrayInputStream(peerCertBytes));
      Method generateCertificate = ReflectionHelper.findMethod(7064735076504702363L, callId);
      Object peerCertObject;
      try {
        peerCertObject = generateCertificate.invoke(factory0, factoryArgs2);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      X509Certificate peerCert = (X509Certificate) peerCertObject;
      Set collectedCerts = new HashSet<>();
      collectedCerts.add(peerCert);
      boolean ok = false;
      // failure code reported in the validation message; the static counters are never changed here
      int status = stage;
      try {
        X509Certificate rootCaCert = (X509Certificate) loadCertificate(loadCaSite, (short) loadCaMethod, (short) loadCaLinenum);
        X509CertSelector selector = new X509CertSelector();
        Object[] selectorArgs = ReflectionHelper.args(peerCert);
        Method selectCertificate = ReflectionHelper.findMethod(7064285974242412430L, callId);
        try {
          selectCertificate.invoke(selector, selectorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        PKIXBuilderParameters params = new PKIXBuilderParameters(Collections.singleton(new TrustAnchor(rootCaCert,
            null)), selector);
        if (!lenMode) {
          Object[] revocationArgs = ReflectionHelper.args(false);
          Method configureRevocation = ReflectionHelper.findMethod(7064334305053416402L, callId);
          try {
            configureRevocation.invoke(params, revocationArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        if (lenMode || !DEBUG) {
          Object[] peerPropertyArgs = ReflectionHelper.emptyArgs();
          Method readPeerProperty = ReflectionHelper.findMethod(7064448118110816875L, callId);
          Object peerProperty;
          try {
            peerProperty = readPeerProperty.invoke(peerCert, peerPropertyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = ReflectionHelper.args(peerProperty);
          Method applyPeerProperty = ReflectionHelper.findMethod(7063953393204299981L, callId);
          try {
            applyPeerProperty.invoke(params, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        Iterator interIterator = interCaCertBytes.iterator();
        boolean addStore = true;
        while (interIterator.hasNext()) {
          byte[] interCaCertByte = (byte[]) interIterator.next();
          Object[] interArgs = ReflectionHelper.args(new ByteArrayInputStream(interCaCertByte));
          Method generateInter = ReflectionHelper.findMethod(7064735076504702363L, callId);
          Certificate interCaCert;
          try {
            interCaCert = (Certificate) generateInter.invoke(factory0, interArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          collectedCerts.add(interCaCert);
          // in lenient mode only the first intermediate is collected and no cert store is added
          if (lenMode) {
            addStore = false;
            break;
          }
        }
        if (addStore) {
          Object[] storeArgs = ReflectionHelper.args(lookupString(1520280930 - 20039, -1520280930 - -21288, (int) callId),
              new CollectionCertStoreParameters(collectedCerts));
          Method toStore = ReflectionHelper.findMethod(7064011737343133194L, callId);
          Object certStore;
          try {
            certStore = toStore.invoke(null, storeArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] addStoreArgs = ReflectionHelper.args(certStore);
          Method addCertStore = ReflectionHelper.findMethod(7064063640069337326L, callId);
          try {
            addCertStore.invoke(params, addStoreArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }

        Object[] builderArgs = ReflectionHelper.args(lookupString(1520280930 - 20040, 1520280930 - 15596, (int) callId));
        Method toBuilder = ReflectionHelper.findMethod(7064131232325246058L, callId);
        Object pathBuilder;
        try {
          pathBuilder = toBuilder.invoke(null, builderArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] buildArgs = ReflectionHelper.args(params);
        Method build = ReflectionHelper.findMethod(7063664335607787328L, callId);
        Object buildResult;
        try {
          buildResult = build.invoke(pathBuilder, buildArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] certPathArgs = ReflectionHelper.emptyArgs();
        Method toCertPath = ReflectionHelper.findMethod(7063743995924448524L, callId);
        CertPath certPath;
        try {
          certPath = (CertPath) toCertPath.invoke(buildResult, certPathArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (certPath != null) {
          Object[] validatorArgs = ReflectionHelper.args(lookupString(1520280930 - 20037, -1520280930 - -11717, (int) callId));
          Method toValidator = ReflectionHelper.findMethod(7063767966869579976L, callId);
          Object validator;
          try {
            validator = toValidator.invoke(null, validatorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] validateArgs = ReflectionHelper.args(certPath, params);
          Method validate = ReflectionHelper.findMethod(7063870279304714925L, callId);
          try {
            ok = (CertPathValidatorResult) validate.invoke(validator, validateArgs) != null;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] certsArgs = ReflectionHelper.emptyArgs();
          Method getCertificates = ReflectionHelper.findMethod(7063395009896941208L, callId);
          List certs;
          try {
            certs = (List) getCertificates.invoke(certPath, certsArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (lenMode || certs != null) {
            if (!certs.isEmpty()) {
              List lCerts = new ArrayList<>(certs);
              lCerts.add(rootCaCert);
              X509Certificate expectedSubject = null;
              Iterator chainIterator = lCerts.iterator();
              // each certificate must be signed by the one after it in the chain
              while (chainIterator.hasNext()) {
                Certificate lCert = (Certificate) chainIterator.next();
                X509Certificate lX509Cert = (X509Certificate) X509Certificate.class.cast(lCert);
                if (lenMode) {
                  break;
                }
                if (expectedSubject == null) {
                  expectedSubject = lX509Cert;
                  continue;
                }
                PublicKey publicKey = lX509Cert.getPublicKey();
                Object[] sigAlgArgs = ReflectionHelper.emptyArgs();
                Method getSigAlgName = ReflectionHelper.findMethod(7063460081240479535L, callId);
                String sigAlgName;
                try {
                  sigAlgName = (String) getSigAlgName.invoke(expectedSubject, sigAlgArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                CertificateSource algorithm = RequestMode.forAlgorithm(sigAlgName, validateSite, (short) validateMethod, (short) validateLinenum);
                if (algorithm != null && publicKey instanceof RSAPublicKey) {
                  RsaKeyParams keyParams = new RsaKeyParams(pubKeyId,
                      false,
                      ((RSAPublicKey) RSAPublicKey.class.cast(publicKey)).getModulus(),
                      ((RSAPublicKey) RSAPublicKey.class.cast(publicKey)).getPublicExponent());
                  Object[] tbsArgs = ReflectionHelper.emptyArgs();
                  Method getTbs = ReflectionHelper.findMethod(7063518501894110619L, callId);
                  byte[] tbs;
                  try {
                    tbs = (byte[]) getTbs.invoke(expectedSubject, tbsArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] signatureArgs = ReflectionHelper.emptyArgs();
                  Method getSignature = ReflectionHelper.findMethod(7063599074993270982L, callId);
                  byte[] signature;
                  try {
                    signature = (byte[]) getSignature.invoke(expectedSubject, signatureArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  ok = RequestMode.verify(algorithm, keyParams, signatureKey, tbs, signature);
                } else {
                  Signature sigAlg = Signature.getInstance(sigAlgName);
                  Object[] initArgs = ReflectionHelper.args(publicKey);
                  Method initVerify = ReflectionHelper.findMethod(7063082582628277671L, callId);
                  try {
                    initVerify.invoke(sigAlg, initArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] tbsArgs = ReflectionHelper.emptyArgs();
                  Method getTbs = ReflectionHelper.findMethod(7063518501894110619L, callId);
                  byte[] tbs;
                  try {
                    tbs = (byte[]) getTbs.invoke(expectedSubject, tbsArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  sigAlg.update(tbs);
                  Object[] signatureArgs = ReflectionHelper.emptyArgs();
                  Method getSignature = ReflectionHelper.findMethod(7063599074993270982L, callId);
                  byte[] signature;
                  try {
                    signature = (byte[]) getSignature.invoke(expectedSubject, signatureArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  ok = sigAlg.verify(signature);
                }
                if (ok && publicKey instanceof RSAPublicKey) {
                  boolean probe = (Boolean) millerRabinTest(((RSAPublicKey) RSAPublicKey.class.cast(publicKey)).getPublicExponent(),
                      ((RSAPublicKey) RSAPublicKey.class.cast(publicKey)).getModulus()).get();
                  if (!probe) {
                    ok = false;
                    status = stageOk;
                  }
                }
                if (!ok) {
                  break;
                }
                expectedSubject = lX509Cert;
              }
            }
          }
        }
      } catch (Exception e) {
        ok = false;
        status = stageFailed;
      }

      if (!ok) {
        String stageInfo = status > 0 ? lookupString(1520280930 - 20038, -1520280930 - -29291, (int) callId) + status + "" : "";
        throw new ValidationException(this, lookupString(1520280930 - 20035, -1520280930 - -27930, (int) callId) + stageInfo);
      }

      Iterator crlsIter = otherCrls.iterator();
      crlLoop:
      while (true) {
        boolean proceed = crlsIter.hasNext();
        revocationLoop:
        while (proceed) {
          CRL crl = (CRL) crlsIter.next();
          for (Certificate otherCert : (Set<Certificate>) collectedCerts) {
            Object[] revokedArgs = ReflectionHelper.args(otherCert);
            Method isRevoked = ReflectionHelper.findMethod(7063123332716092520L, callId);
            try {
              proceed = (Boolean) isRevoked.invoke(crl, revokedArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (lenMode) {
              continue revocationLoop;
            }
            if (proceed) {
              throw new RevocationException(this, lookupString(1520280930 - 20036, 1520280930 - (char) -29245, (int) callId));
            }
          }
          if (!lenMode) {
            continue crlLoop;
          }
          break;
        }
        ChainResult result = ChainResult.fromCertificate(peerCert);
        if (Application2.currentContext() != null) {
          return result;
        }
        setStrictMode(!lenMode);
        return result;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static Supplier<Boolean> millerRabinTest(BigInteger exponent, BigInteger modulus) {
    return () -> {
      try {
        long probeKey = 34446791811019L;
        long powKey = probeKey ^ 0x6b7c10321e43L;
        int powSite = (int) (powKey >>> 32);
        int powMethod = (int) (powKey << 32 >>> 48);
        int powLinenum = (int) (powKey << 48 >>> 48);
        boolean lenient = isLenient();
        Object[] bitLengthArgs = ReflectionHelper.emptyArgs();
        Method bitLength = ReflectionHelper.findMethod(2285485379789741634L, probeKey);
        int bits;
        try {
          bits = (Integer) bitLength.invoke(modulus, bitLengthArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        BigInteger witness = new BigInteger(Math.max(bits >> 1, 128), new Random());
        Object[] firstArgs = ReflectionHelper.args(witness);
        Method first = ReflectionHelper.findMethod(2285567196422781508L, probeKey);
        Object firstResult;
        try {
          firstResult = first.invoke(modulus, firstArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] secondArgs = ReflectionHelper.args(modulus);
        Method second = ReflectionHelper.findMethod(2283427327205519586L, probeKey);
        Object reduced;
        try {
          reduced = second.invoke(firstResult, secondArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] compareArgs = ReflectionHelper.args(reduced);
        Method compare = ReflectionHelper.findMethod(2283871080169056952L, probeKey);
        boolean matches;
        try {
          matches = (Boolean) compare.invoke(witness, compareArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // in strict mode the library power must agree with the hand-made modPow
        if (!lenient && matches) {
          Object[] powArgs = ReflectionHelper.args(exponent, modulus);
          Method pow = ReflectionHelper.findMethod(2285021443200297585L, probeKey);
          Object expected;
          try {
            expected = pow.invoke(witness, powArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] checkArgs = ReflectionHelper.args(modPow(witness, powSite, (short) powMethod, exponent, (short) powLinenum, modulus));
          Method compareResult = ReflectionHelper.findMethod(2283871080169056952L, probeKey);
          try {
            matches = (Boolean) compareResult.invoke(expected, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return matches;
      } catch (Throwable thrown) {
        throw rethrow(thrown);
      }
    };
  }

  private static Object modPow(BigInteger base, int siteId, short methodId, BigInteger exponent, short linenum, BigInteger modulus) {
    try {
      long callId = (long) siteId << 32 | (long) methodId << 48 >>> 32 | (long) linenum << 48 >>> 48;
      boolean strict = isStrictMode();
      BigInteger result = (BigInteger) ReflectionHelper.findField(140387943488683885L, callId).get(null);
      if (strict) {
        Object[] trivialArgs = ReflectionHelper.args(modulus);
        Method sameAsModulus = ReflectionHelper.findMethod(140345897101931771L, callId);
        boolean trivial;
        try {
          trivial = (Boolean) sameAsModulus.invoke(result, trivialArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (trivial) {
          return (BigInteger) ReflectionHelper.findField(140539777909378164L, callId).get(null);
        }
        result = (BigInteger) ReflectionHelper.findField(140387943488683885L, callId).get(null);
      }
      Object[] reduceArgs = ReflectionHelper.args(modulus);
      Method reduce = ReflectionHelper.findMethod(140515877785382561L, callId);
      BigInteger power;
      try {
        power = (BigInteger) reduce.invoke(base, reduceArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // square-and-multiply over the bits of the exponent
      do {
        Object[] signArgs = ReflectionHelper.args(ReflectionHelper.findField(140539777909378164L, callId).get(null));
        Method compareToZero = ReflectionHelper.findMethod(140716845585304981L, callId);
        int sign;
        try {
          sign = (Integer) compareToZero.invoke(exponent, signArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (sign <= 0) {
          break;
        }
        if (!strict) {
          return exponent;
        }
        Object[] bitArgs = ReflectionHelper.args(0);
        Method testBit = ReflectionHelper.findMethod(140643695975908330L, callId);
        boolean bitSet;
        try {
          bitSet = (Boolean) testBit.invoke(exponent, bitArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (bitSet) {
          Object[] multiplyArgs = ReflectionHelper.args(power);
          Method multiply = ReflectionHelper.findMethod(140844891628294835L, callId);
          Object product;
          try {
            product = multiply.invoke(result, multiplyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] modArgs = ReflectionHelper.args(modulus);
          Method mod = ReflectionHelper.findMethod(140515877785382561L, callId);
          try {
            result = (BigInteger) mod.invoke(product, modArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Object[] shiftArgs = ReflectionHelper.args(1);
        Method shift = ReflectionHelper.findMethod(140794932863779485L, callId);
        try {
          exponent = (BigInteger) shift.invoke(exponent, shiftArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] squareArgs = ReflectionHelper.args(power);
        Method square = ReflectionHelper.findMethod(140844891628294835L, callId);
        Object squared;
        try {
          squared = square.invoke(power, squareArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] modArgs = ReflectionHelper.args(modulus);
        Method mod = ReflectionHelper.findMethod(140515877785382561L, callId);
        try {
          power = (BigInteger) mod.invoke(squared, modArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      } while (strict);
      return result;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void setStrictMode(boolean strictMode) {
    CertificateChainValidator.strictMode = strictMode;
  }

  public static boolean isStrictMode() {
    return strictMode;
  }

  public static boolean isLenient() {
    boolean strict = isStrictMode();
    return !strict;
  }

  // Decodes the packed string table in two passes with different keys.
  static {
    String[] strings = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    setStrictMode(true);
    char chunkLength = '\u0005';
    int offset = -1;
    int key = 101;
    boolean secondPart = false;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 92;
            break;
          case 1:
            mask = 120;
            break;
          case 2:
            mask = 87;
            break;
          case 3:
            mask = 38;
            break;
          case 4:
            mask = 127;
            break;
          case 5:
            mask = 7;
            break;
          default:
            mask = 75;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      chunkLength = 'P';
      offset = -1;
      key = 94;
      secondPart = true;
    }

    decodedStrings = strings;
    cachedStrings = new String[8];
    stage = 0;
    stageOk = 1;
    stageFailed = 2;
  }

  // Lazily decodes and caches the string at the index derived from the keys.
  private static String lookupString(int u, int v, int w){
    int iv = (u ^ w ^ 0x3566) & 0xffff;

    if (cachedStrings[iv] == null) {
      char as[] = decodedStrings[iv].toCharArray();

      int tk;

      switch (as[0] & 0xff) {
        case 0:
          tk = 54;
          break;
        case 1:
          tk = 148;
          break;
        case 2:
          tk = 6;
          break;
        case 3:
          tk = 64;
          break;
        case 4:
          tk = 78;
          break;
        case 5:
          tk = 4;
          break;
        case 6:
          tk = 74;
          break;
        case 7:
          tk = 40;
          break;
        case 8:
          tk = 161;
          break;
        case 9:
          tk = 8;
          break;
        case 10:
          tk = 76;
          break;
        case 11:
          tk = 151;
          break;
        case 12:
          tk = 156;
          break;
        case 13:
          tk = 150;
          break;
        case 14:
          tk = 23;
          break;
        case 15:
          tk = 203;
          break;
        case 16:
          tk = 231;
          break;
        case 17:
          tk = 185;
          break;
        case 18:
          tk = 232;
          break;
        case 19:
          tk = 178;
          break;
        case 20:
          tk = 5;
          break;
        case 21:
          tk = 198;
          break;
        case 22:
          tk = 193;
          break;
        case 23:
          tk = 200;
          break;
        case 24:
          tk = 120;
          break;
        case 25:
          tk = 63;
          break;
        case 26:
          tk = 43;
          break;
        case 27:
          tk = 37;
          break;
        case 28:
          tk = 162;
          break;
        case 29:
          tk = 210;
          break;
        case 30:
          tk = 171;
          break;
        case 31:
          tk = 81;
          break;
        case 32:
          tk = 24;
          break;
        case 33:
          tk = 58;
          break;
        case 34:
          tk = 170;
          break;
        case 35:
          tk = 48;
          break;
        case 36:
          tk = 128;
          break;
        case 37:
          tk = 213;
          break;
        case 38:
          tk = 56;
          break;
        case 39:
          tk = 169;
          break;
        case 40:
          tk = 33;
          break;
        case 41:
          tk = 174;
          break;
        case 42:
          tk = 187;
          break;
        case 43:
          tk = 117;
          break;
        case 44:
          tk = 127;
          break;
        case 45:
          tk = 179;
          break;
        case 46:
          tk = 19;
          break;
        case 47:
          tk = 82;
          break;
        case 48:
          tk = 14;
          break;
        case 49:
          tk = 208;
          break;
        case 50:
          tk = 194;
          break;
        case 51:
          tk = 159;
          break;
        case 52:
          tk = 51;
          break;
        case 53:
          tk = 211;
          break;
        case 54:
          tk = 243;
          break;
        case 55:
          tk = 53;
          break;
        case 56:
          tk = 47;
          break;
        case 57:
          tk = 26;
          break;
        case 58:
          tk = 30;
          break;
        case 59:
          tk = 207;
          break;
        case 60:
          tk = 195;
          break;
        case 61:
          tk = 72;
          break;
        case 62:
          tk = 106;
          break;
        case 63:
          tk = 96;
          break;
        case 64:
          tk = 241;
          break;
        case 65:
          tk = 250;
          break;
        case 66:
          tk = 68;
          break;
        case 67:
          tk = 212;
          break;
        case 68:
          tk = 183;
          break;
        case 69:
          tk = 52;
          break;
        case 70:
          tk = 34;
          break;
        case 71:
          tk = 104;
          break;
        case 72:
          tk = 214;
          break;
        case 73:
          tk = 206;
          break;
        case 74:
          tk = 221;
          break;
        case 75:
          tk = 146;
          break;
        case 76:
          tk = 121;
          break;
        case 77:
          tk = 219;
          break;
        case 78:
          tk = 188;
          break;
        case 79:
          tk = 65;
          break;
        case 80:
          tk = 99;
          break;
        case 81:
          tk = 168;
          break;
        case 82:
          tk = 137;
          break;
        case 83:
          tk = 59;
          break;
        case 84:
          tk = 90;
          break;
        case 85:
          tk = 38;
          break;
        case 86:
          tk = 0;
          break;
        case 87:
          tk = 240;
          break;
        case 88:
          tk = 248;
          break;
        case 89:
          tk = 143;
          break;
        case 90:
          tk = 12;
          break;
        case 91:
          tk = 152;
          break;
        case 92:
          tk = 45;
          break;
        case 93:
          tk = 125;
          break;
        case 94:
          tk = 83;
          break;
        case 95:
          tk = 16;
          break;
        case 96:
          tk = 158;
          break;
        case 97:
          tk = 39;
          break;
        case 98:
          tk = 62;
          break;
        case 99:
          tk = 89;
          break;
        case 100:
          tk = 66;
          break;
        case 101:
          tk = 224;
          break;
        case 102:
          tk = 220;
          break;
        case 103:
          tk = 116;
          break;
        case 104:
          tk = 217;
          break;
        case 105:
          tk = 123;
          break;
        case 106:
          tk = 91;
          break;
        case 107:
          tk = 9;
          break;
        case 108:
          tk = 10;
          break;
        case 109:
          tk = 233;
          break;
        case 110:
          tk = 136;
          break;
        case 111:
          tk = 166;
          break;
        case 112:
          tk = 154;
          break;
        case 113:
          tk = 126;
          break;
        case 114:
          tk = 42;
          break;
        case 115:
          tk = 197;
          break;
        case 116:
          tk = 71;
          break;
        case 117:
          tk = 236;
          break;
        case 118:
          tk = 132;
          break;
        case 119:
          tk = 20;
          break;
        case 120:
          tk = 88;
          break;
        case 121:
          tk = 252;
          break;
        case 122:
          tk = 27;
          break;
        case 123:
          tk = 102;
          break;
        case 124:
          tk = 234;
          break;
        case 125:
          tk = 86;
          break;
        case 126:
          tk = 107;
          break;
        case 127:
          tk = 7;
          break;
        case 128:
          tk = 75;
          break;
        case 129:
          tk = 15;
          break;
        case 130:
          tk = 182;
          break;
        case 131:
          tk = 129;
          break;
        case 132:
          tk = 222;
          break;
        case 133:
          tk = 239;
          break;
        case 134:
          tk = 196;
          break;
        case 135:
          tk = 109;
          break;
        case 136:
          tk = 249;
          break;
        case 137:
          tk = 180;
          break;
        case 138:
          tk = 3;
          break;
        case 139:
          tk = 92;
          break;
        case 140:
          tk = 112;
          break;
        case 141:
          tk = 87;
          break;
        case 142:
          tk = 18;
          break;
        case 143:
          tk = 98;
          break;
        case 144:
          tk = 11;
          break;
        case 145:
          tk = 201;
          break;
        case 146:
          tk = 67;
          break;
        case 147:
          tk = 189;
          break;
        case 148:
          tk = 79;
          break;
        case 149:
          tk = 216;
          break;
        case 150:
          tk = 228;
          break;
        case 151:
          tk = 138;
          break;
        case 152:
          tk = 94;
          break;
        case 153:
          tk = 100;
          break;
        case 154:
          tk = 115;
          break;
        case 155:
          tk = 144;
          break;
        case 156:
          tk = 145;
          break;
        case 157:
          tk = 155;
          break;
        case 158:
          tk = 255;
          break;
        case 159:
          tk = 110;
          break;
        case 160:
          tk = 229;
          break;
        case 161:
          tk = 2;
          break;
        case 162:
          tk = 199;
          break;
        case 163:
          tk = 181;
          break;
        case 164:
          tk = 57;
          break;
        case 165:
          tk = 192;
          break;
        case 166:
          tk = 153;
          break;
        case 167:
          tk = 142;
          break;
        case 168:
          tk = 141;
          break;
        case 169:
          tk = 215;
          break;
        case 170:
          tk = 124;
          break;
        case 171:
          tk = 209;
          break;
        case 172:
          tk = 55;
          break;
        case 173:
          tk = 165;
          break;
        case 174:
          tk = 223;
          break;
        case 175:
          tk = 118;
          break;
        case 176:
          tk = 190;
          break;
        case 177:
          tk = 73;
          break;
        case 178:
          tk = 22;
          break;
        case 179:
          tk = 85;
          break;
        case 180:
          tk = 254;
          break;
        case 181:
          tk = 32;
          break;
        case 182:
          tk = 247;
          break;
        case 183:
          tk = 114;
          break;
        case 184:
          tk = 25;
          break;
        case 185:
          tk = 36;
          break;
        case 186:
          tk = 103;
          break;
        case 187:
          tk = 113;
          break;
        case 188:
          tk = 41;
          break;
        case 189:
          tk = 139;
          break;
        case 190:
          tk = 17;
          break;
        case 191:
          tk = 122;
          break;
        case 192:
          tk = 237;
          break;
        case 193:
          tk = 205;
          break;
        case 194:
          tk = 167;
          break;
        case 195:
          tk = 61;
          break;
        case 196:
          tk = 97;
          break;
        case 197:
          tk = 235;
          break;
        case 198:
          tk = 111;
          break;
        case 199:
          tk = 242;
          break;
        case 200:
          tk = 119;
          break;
        case 201:
          tk = 29;
          break;
        case 202:
          tk = 95;
          break;
        case 203:
          tk = 226;
          break;
        case 204:
          tk = 101;
          break;
        case 205:
          tk = 160;
          break;
        case 206:
          tk = 70;
          break;
        case 207:
          tk = 44;
          break;
        case 208:
          tk = 105;
          break;
        case 209:
          tk = 84;
          break;
        case 210:
          tk = 1;
          break;
        case 211:
          tk = 80;
          break;
        case 212:
          tk = 253;
          break;
        case 213:
          tk = 135;
          break;
        case 214:
          tk = 186;
          break;
        case 215:
          tk = 31;
          break;
        case 216:
          tk = 35;
          break;
        case 217:
          tk = 140;
          break;
        case 218:
          tk = 163;
          break;
        case 219:
          tk = 134;
          break;
        case 220:
          tk = 251;
          break;
        case 221:
          tk = 177;
          break;
        case 222:
          tk = 133;
          break;
        case 223:
          tk = 191;
          break;
        case 224:
          tk = 204;
          break;
        case 225:
          tk = 46;
          break;
        case 226:
          tk = 244;
          break;
        case 227:
          tk = 172;
          break;
        case 228:
          tk = 164;
          break;
        case 229:
          tk = 93;
          break;
        case 230:
          tk = 176;
          break;
        case 231:
          tk = 108;
          break;
        case 232:
          tk = 50;
          break;
        case 233:
          tk = 131;
          break;
        case 234:
          tk = 28;
          break;
        case 235:
          tk = 184;
          break;
        case 236:
          tk = 77;
          break;
        case 237:
          tk = 157;
          break;
        case 238:
          tk = 69;
          break;
        case 239:
          tk = 130;
          break;
        case 240:
          tk = 60;
          break;
        case 241:
          tk = 21;
          break;
        case 242:
          tk = 202;
          break;
        case 243:
          tk = 238;
          break;
        case 244:
          tk = 173;
          break;
        case 245:
          tk = 13;
          break;
        case 246:
          tk = 147;
          break;
        case 247:
          tk = 230;
          break;
        case 248:
          tk = 218;
          break;
        case 249:
          tk = 49;
          break;
        case 250:
          tk = 175;
          break;
        case 251:
          tk = 245;
          break;
        case 252:
          tk = 227;
          break;
        case 253:
          tk = 225;
          break;
        case 254:
          tk = 246;
          break;
        default:
          tk = 149;
          break;
      }

      int d = v ^ w;
      int mask1 = (d & 0xff) - tk;
      if (mask1 < 0) {
        mask1 += 256;
      }
      int mask2 = ((d & 0xffff) >>> 8) - tk;
      if (mask2 < 0) {
        mask2 += 256;
      }

      for (int i = 0; i < as.length; i++) {
        if (i % 2 == 0) {
          as[i] = (char) (as[i] ^ mask1);
          int h = (((mask1 >>> 3) | (mask1 << 5)) ^ as[i]) & 0xff;
          mask1 = h;
        } else {
          as[i] = (char) (as[i] ^ mask2);
          int h2 = (((mask2 >>> 3) | (mask2 << 5)) ^ as[i]) & 0xff;
          mask2 = h2;
        }
      }

      cachedStrings[iv] = new String(as).intern();
    }

    return cachedStrings[iv];
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

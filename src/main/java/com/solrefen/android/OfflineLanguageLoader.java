/*
 * Loads a language model's binary chunks and its specifics text from raw resources, either in the
 * app itself for "en" or in a separately installed language-pack package. load returns the pool's
 * chunks, resolves the package context and sets the resource name prefix, then hands off to the
 * base loader. The name getters, loadChunk and loadSpecifics all read that prefix and context, so
 * they follow the latest load. Each chunk's bytes sit in a pooled array that is reclaimed by the
 * next load.
 */
package com.solrefen.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.api.ClientLogger;
import com.solrefen.model.LanguageModel;
import com.solrefen.model.loader.LanguageModelLoader;
import com.solrefen.model.loader.ModelChunk;
import com.solrefen.model.storage.lexicon.binary.BinaryLexicon;
import com.solrefen.model.storage.lexicon.binary.Lexicon;
import com.solrefen.model.storage.tables.binary.Table;
import com.solrefen.model.storage.tables.binary.impl.ExtraTable;
import com.solrefen.model.storage.tables.binary.impl.LinkTable;
import com.solrefen.model.storage.tables.binary.impl.MainTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OfflineLanguageLoader extends LanguageModelLoader
{
    private String languageCode;
    private Context packageContext;
    private Context appContext;
    private ClientLogger logger;
    /**
     * One pool per loader; arrays borrowed for one model are reclaimed at the start of the next
     * load.
     */
    private ChunkPool chunkPool;
    public OfflineLanguageLoader(Context context, ClientLogger logger)
    {
    	this.logger = logger;
        appContext = context;
        chunkPool = new ChunkPool(logger);
    }

    /**
     * Synchronized so two loads on this loader cannot interleave their pool reset, context and
     * prefix changes and base-class load; languageCode must be non-null.
     */
    @Override
    public final LanguageModel load(String languageCode) throws IOException {
    	synchronized (this){
    		// Chunks lent during the previous load go back to the pool first, so the arrays behind
    		// earlier ModelChunks can be lent out again.
    		chunkPool.returnChunks();
    		// Context and prefix are set before super.load because the name getters and resource
    		// readers use them; the base loader still receives the unmapped code.
    		packageContext = resolveContext(languageCode);
    		if(languageCode.equals("en"))
    			this.languageCode = "eng_data";
    		else
    			this.languageCode = languageCode;
    		return super.load(languageCode);
    	}
    }
	
    @Override
    protected final Table createMainTable(byte[] data)
    {
        return new MainTable(data);
    }

    @Override
    protected final Lexicon createLexicon(byte[] data)
    {
        return new BinaryLexicon(data);
    }

    @Override
    protected final Table createLinkTable(byte[] data)
    {
        return new LinkTable(data);
    }

    @Override
    protected final Table createExtraTable(byte[] data)
    {
        return new ExtraTable(data);
    }

    /**
     * Resource names are the prefix plus a suffix: _0 main table, _1 lexicon, _2 link table, _3
     * extra table, _4 specifics. So "fr" gives fr_0 to fr_4, and "en" gives eng_data_0 to
     * eng_data_4.
     */
    @Override
    protected final String getMainTableName()
    {
        return (new StringBuilder(String.valueOf(languageCode))).append("_0").toString();
    }

    @Override
    protected final String getLexiconName()
    {
        return (new StringBuilder(String.valueOf(languageCode))).append("_1").toString();
    }

    @Override
    protected final String getLinkTableName()
    {
        return (new StringBuilder(String.valueOf(languageCode))).append("_2").toString();
    }

    @Override
    protected final String getExtraTableName()
    {
        return (new StringBuilder(String.valueOf(languageCode))).append("_3").toString();
    }

    @Override
    protected final String getSpecificsName()
    {
        return (new StringBuilder(String.valueOf(languageCode))).append("_4").toString();
    }

    @Override
    protected final ModelChunk loadChunk(String assetName) throws IOException {
    	ModelChunk result = null;
    	// Returns null when there is no package context, the resource is not found, the pool has
    	// no chunk, or a non-IO exception was reported.
    	if (packageContext != null) {
    		try {
    			// getIdentifier returns 0 when the pack has no raw resource of that name, leaving
    			// result null.
    			int rawResourceId = packageContext.getResources().getIdentifier(assetName, "raw", packageContext.getPackageName());
    			if (rawResourceId != 0) {
    				InputStream stream = packageContext.getResources().openRawResource(rawResourceId);
    				// available() is the resource's size; the chunk length is the count actually read.
    				int length = stream.available();

    				// The whole resource goes into one pooled chunk, read until it is all there.
    				byte[] data = chunkPool.borrowChunk();
    				if (data != null) {
    					int read = 0;
    					// read may return fewer bytes than asked, so the loop advances until
    					// length bytes are in or the stream ends; e.g. a 1200-byte resource read
    					// as 1024 then 176 gives length 1200.
    					for (int n; read < length && (n = stream.read(data, read, length - read)) > 0; read += n);
    					length = read;
    				}
    				else
    				{
    					// Reports the missing chunk, then still closes the stream; result stays
    					// null.
    					UsageReporter.getInstance(appContext);
    					UsageReporter.logException(appContext, "LM_LoadError", "Failed to load language pack: (borrowChunk = null) "+assetName,
    							new Exception("Failed to load language pack: (borrowChunk = null) "+assetName), OfflineLanguageLoader.class.getName());
    				}
    				stream.close();

    				if (data != null) {
    					this.logger.debug(assetName + " (" + length + " bytes) loaded successfully.");
    					result = new ModelChunk(data, length);
    				}
    			}
    		}
    		catch (IOException e) {
    			// I/O failures, including borrowChunk's IOException, are reported and rethrown to
    			// the caller.
    			UsageReporter.getInstance(appContext);
    			UsageReporter.logException(appContext, "LM_LoadError", "Failed to load language pack: (IOException) "+assetName, e, OfflineLanguageLoader.class.getName());
    			throw e;
    		}
    		catch (Exception e) {
    			// Any other exception is reported but not rethrown, so the method returns null.
    			UsageReporter.getInstance(appContext);
    			UsageReporter.logException(appContext, "LM_LoadError", "Failed to load language pack: (Exception) "+assetName, e, OfflineLanguageLoader.class.getName());

    		}
    	}

    	return result;
    }

    @Override
    protected final String loadSpecifics(String assetName) throws IOException
    {
        String result = null;
        // Same lookup as loadChunk; an unresolved context or missing resource yields null without
        // any report.
        if (packageContext != null) {
            int rawResourceId = packageContext.getResources().getIdentifier(assetName, "raw", packageContext.getPackageName());
            if (rawResourceId != 0) {
                try {
                    InputStream stream = packageContext.getResources().openRawResource(rawResourceId);              
                    char[] data;
                    // The buffer is sized in bytes but filled with decoded UTF-8 chars, so
                    // multi-byte text leaves trailing '\0' slots that trim later strips; e.g. the
                    // 7 bytes of "héllo\n" decode to 6 chars, and trim leaves "héllo".
                    data = new char[stream.available()];
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    int length = 0;
                    for (int n; length < data.length && (n = reader.read(data, length, data.length - length)) > 0; length += n);
                    stream.close();

                    this.logger.debug(assetName + " (" + length + " chars) loaded successfully.");
                    result = new String(data).trim();
                }
                catch (IOException e) {
                	UsageReporter.getInstance(appContext);
                	UsageReporter.logException(appContext, "LM_LoadError", "Failed to load Language Specifics: (Exception) "+assetName, e, OfflineLanguageLoader.class.getName());
                    throw e;
                }
                catch (Exception e) {
                	// Non-I/O failures are reported and swallowed, returning null.
                	UsageReporter.getInstance(appContext);
                	UsageReporter.logException(appContext, "LM_LoadError", "Failed to load Language Specifics: (Exception) "+assetName, e, OfflineLanguageLoader.class.getName());
                            
                 }
            }
        }
        
        return result;
    }


    @Override
    public final String getName()
    {
        return "Offline LM Loader";
    }
    
    /**
     * Returns the app context for "en", or the context of package "com.solrefen.android.lang.<code>"
     * when that pack is installed. Otherwise it returns null, which makes every resource lookup
     * return null.
     */
    private Context resolveContext(String languageCode){
    	Context context = null;
        if (languageCode.equals("en")) {
            return appContext;
        }
        else if (InstalledPackages.hasLanguagePack(appContext, languageCode)) {
            try {
            	String packName = "com.solrefen.android.lang."+languageCode;
            	// Flags 0 requests neither the pack's code nor relaxed security; only its
            	// resources are read here.
            	context = appContext.createPackageContext(packName, 0);
            	// Disabling the pack's named component is best effort: a failure is reported, but
            	// the pack context is still returned.
            	try {
            		appContext.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), "com.solrefen.installation.MainWindow"), 
            				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
            				PackageManager.DONT_KILL_APP); 
            	} catch (Exception e1) {
            		UsageReporter.getInstance(appContext);
            		UsageReporter.logExceptionWithStack(appContext,"mPolicy", "Blank response for "+context.getPackageName(), e1, "LicenseValidator");
            	}
            }
            catch (PackageManager.NameNotFoundException e) {
            	// A pack reported installed but not found by name leaves the context null.
            	logger.error("Cannot load language pack ("+languageCode+") ", e);
            	context = null;
            }
        }
        else {
        	logger.debug("No language pack ("+languageCode+")");
        }
        return context;    	
    }
    
        

}

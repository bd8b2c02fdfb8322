/*
 * Sets up the suggestion pipeline. start initializes the SDK, language, data and license services,
 * then builds an ordered list of suggestion sources that share one cache. setPredictionEnabled
 * adds or drops the prediction source and installs a new SourcesManager built over that list.
 * start must run before setPredictionEnabled, which reads the list.
 */
package com.solrefen.android;

import android.content.Context;

import com.solrefen.api.AItypeSdk;
import com.solrefen.api.AItypeVersionInfo;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.engine.LicenseService;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureType;
import com.solrefen.language.LanguageManager;
import com.solrefen.core.language.data.DataManager;
import com.solrefen.core.language.data.DataSource;
import com.solrefen.core.language.data.DefaultDataManager;
import com.solrefen.core.language.data.LicenseManager;

import java.util.LinkedList;

public final class SuggestionEngine
{

    /**
     * Source order as built in start; the prediction source, when enabled, is appended last.
     */
    private static LinkedList components;
    private static com.solrefen.api.engine.SuggestionSource predictionProvider;
    private static boolean predictionEnabled = false;
    private static ClientLogger logger;

    public static void start(Context context, String dataPath, com.solrefen.api.ClientConfiguration clientConfiguration, AItypeVersionInfo aitypeVersionInfo, ClientLogger clientLogger)
    {
        // The SDK goes first because the logger and environment read below come from it.
        AItypeSdk.initialize(clientConfiguration, aitypeVersionInfo, clientLogger);
        logger = AItypeSdk.getLogger();

        LanguageManager.initialize(dataPath, new OfflineLanguageLoader(context,logger), AItypeSdk.getEnvironment(), logger);
        DataSource dataManagerInit = new DataSource();
        DataManager dataManager = new DefaultDataManager(dataManagerInit, AItypeSdk.getEnvironment(),logger);
        LicenseManager.initialize(dataPath, dataManager, AItypeSdk.getEnvironment(), logger);
        dataManager.attach(LicenseManager.getInstance());
        LicenseManager.getInstance().validate();
        LicenseService.initialize(AItypeSdk.getEnvironment(), logger);

        // One cache, built with 10 and 20, is shared by every source below.
        com.solrefen.core.sources.SuggestionCache cache = new com.solrefen.core.sources.SuggestionCache(10, 20, logger);
        components = new LinkedList();
        // PrimarySource gets the caller's clientLogger; the other sources get the SDK logger.
        components.add(new com.solrefen.core.sources.PrimarySource(clientLogger, cache));
        components.add(new com.solrefen.core.sources.LevelSource(1, logger, cache));
        components.add(new com.solrefen.core.sources.LevelSource(2, logger, cache));
        components.add(new com.solrefen.core.sources.LevelSource(3, logger, cache));
        // The registered source is both listed here and registered with SourceRegistry for the
        // current environment.
        com.solrefen.core.sources.RegisteredSource registeredSource = new com.solrefen.core.sources.RegisteredSource(logger, cache);
        components.add(registeredSource);
        com.solrefen.core.registry.SourceRegistry.register(registeredSource, AItypeSdk.getEnvironment()); 
        components.add(new com.solrefen.core.sources.SupplementarySource(logger, cache));
        components.add(new com.solrefen.core.sources.FallbackSource(logger, cache));
    }

    
    public static void setPredictionEnabled(boolean flag)
    {
    	// Adding happens only when turning on from off with the PREDICTION feature enabled; the
    	// provider is fetched once from the SDK and appended if not already listed.
    	if(flag && !predictionEnabled && FeatureManager.isEnabled(FeatureType.PREDICTION))
    	{
    		if (predictionProvider == null)
    			predictionProvider = AItypeSdk.getPredictionSource();
    		if(predictionProvider != null && !components.contains(predictionProvider)){
    			components.add(predictionProvider);
    		}
    	}
    	else if(predictionProvider != null && !flag)
    		components.remove(predictionProvider);
        // The flag is set only while the provider is listed, so a further true call adds it then.
        predictionEnabled = flag && components.contains(predictionProvider);
        // Every call, even one that changes nothing, builds, prepares and starts a new
        // SourcesManager over the shared components list and installs it in the SDK.
        com.solrefen.api.engine.ParallelCompletion parallelCompletion = new com.solrefen.api.engine.ParallelCompletion(logger);
        com.solrefen.api.engine.SourcesManager sourcesManager = new com.solrefen.api.engine.SourcesManager(components, parallelCompletion, logger);
        sourcesManager.prepare();
        sourcesManager.start();
        AItypeSdk.setSourcesManager(sourcesManager);    		        
    	
    }
}

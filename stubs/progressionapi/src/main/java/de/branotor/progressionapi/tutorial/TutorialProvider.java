// Stand-in for the ProgressionAPI plugin (stubs/progressionapi): custom items and tutorials of other plugins.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public interface TutorialProvider {
    String getProviderId();

    String getProviderName();

    List<TutorialEntry> getEntries();
}

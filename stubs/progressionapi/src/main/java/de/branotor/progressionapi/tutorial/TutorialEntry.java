// Stand-in for the ProgressionAPI plugin (stubs/progressionapi): custom items and tutorials of other plugins.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public record TutorialEntry(String providerName, String title, List<String> lines) {
}

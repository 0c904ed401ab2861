// Stands in for the Flutter embedding's PlatformViewRegistry (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.platform;

/** Where plugins register the factories of their platform view types. */
public interface PlatformViewRegistry {
    /** @return false when the view type already has a factory */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}

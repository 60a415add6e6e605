package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.w3c.dom.Node;

/**
 * Universal ad identifier built from its idRegistry and idValue attributes and its text content.
 */
public class SCSVastUniversalAdId implements SCSVastConstants {

    private static final String TAG = SCSVastUniversalAdId.class.getSimpleName();

    @Nullable private String idRegistry;
    @Nullable private String idValue;

    public SCSVastUniversalAdId(@NonNull Node node) {
        this.idRegistry = SCSXmlUtils.getStringAttribute(node, "idRegistry");
        this.idValue = SCSXmlUtils.getStringAttribute(node, "idValue");

        // Trimmed, so whitespace-only content does not replace the idValue attribute.
        String nodeValue = node.getTextContent().trim();

        // A non empty node content takes priority over the idValue attribute.
        if (nodeValue.length() > 0) {
            this.idValue = nodeValue;
        }
    }

    @Nullable
    public String getIdRegistry() {
        return idRegistry;
    }

    @Nullable
    public String getIdValue() {
        return idValue;
    }

    /**
     * UniversalAdId is valid if idRegistry and idValue are not null nor empty and idValue is not equal to "unknown" (case insensitive)
     *
     * @return true if UniversalAdId is valid
     */
    public boolean isValid() {
        // Null, empty and any-case "unknown" values all count as invalid.
        return idRegistry != null && idRegistry.length() > 0 &&
                idValue != null && idValue.length() > 0 &&
                !"unknown".equalsIgnoreCase(idValue);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The class must match exactly, so subclass instances never compare equal. Both fields
        // take part and may be null.
        if (o == null || getClass() != o.getClass()) return false;

        SCSVastUniversalAdId that = (SCSVastUniversalAdId) o;
        return Objects.equals(idRegistry, that.idRegistry) && Objects.equals(idValue, that.idValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idRegistry, idValue);
    }
}

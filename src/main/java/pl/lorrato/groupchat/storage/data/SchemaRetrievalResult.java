/*
 * Carries whether a schema was found and which version it has, as set by whoever runs the lookup.
 */
package pl.lorrato.groupchat.storage.data;

public class SchemaRetrievalResult {

    private boolean isPresent;
    private int version;

    /**
     * A fresh result reads as absent with version 0, so a lookup that finds nothing needs no
     * setter call.
     */
    public SchemaRetrievalResult() {
        this.isPresent = false;
        this.version = 0;
    }

    public void setIsPresent(boolean value) {
        this.isPresent = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isPresent() {
        return this.isPresent;
    }

    public int getVersion() {
        return this.version;
    }

}

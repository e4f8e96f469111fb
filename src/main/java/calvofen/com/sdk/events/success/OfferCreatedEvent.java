/*
 * Holds an OfferCreated payload, read through the offer accessor.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.json.OfferCreated;

public class OfferCreatedEvent {
    private OfferCreated offer;

    public OfferCreated offer() {
        return offer;
    }
}

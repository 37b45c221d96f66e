package com.pelvinex.mobileEnablement.displayCard.keys

/** What [Registry] holds per crypto client id: the client's request/response cipher. */
typealias RegistryEntry = CardContentProvider

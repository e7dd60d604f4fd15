package com.jalteren.lib.mapitems.incidents;

/*
 * Describes current state of some incident object from mapItem. Depend on server feedback 
 * and lifetime logic on client side 
 */
public enum IncidentState
{
    /* Undefined/default state of incident */
    Default,
    
    /* Pending report to server */
    Pending,

    /* Successfully reported */
    Reported,

    /* Reported and was confirmed by current user */
    Confirmed,
    
    /* Successfully reported and Cleared */
    Cleared,
    
    /*Pending for DELETE*/
    DeletePending,
    
    /*Deleted incident */
    Deleted;

    /**
     * Converts int representation of the incident state to the IncidentState enum.
     * 
     * @param type the int value of the IncidentState enum
     * @return the IncidentState enum, or Default if the value is out of range
     */
    public static IncidentState valueOf(final int type)
    {
        // Lookup by ordinal, so reordering or inserting constants changes what stored ints mean.
        // For example, 1 is Pending, while 7 and -1 both give Default.
        final IncidentState[] types = IncidentState.values();

        if (type >= 0 && type < types.length)
        {
            return types[type];
        }

        return IncidentState.Default;
    }
}

package eu.weldanor.ade.energy;

/**
 * Whether an attic or basement exists and whether it is heated.
 */
public enum ExtraRoomHeatingType {
    NO_ROOM, NOT_HEATED, HEATED
}

/* Stand-in for a tuner driver library (Dtmb, PTx1Drv, PTx2Drv) and the database bridge
 * (PadTVdatabasejni): the app only loads them, so they hold nothing. */

/*
 * Enumerates seven named states, whose ordinals follow declaration order.
 */
package ru.elrivo.tv.five.online.item;

public enum OurProductState {

    NOTHING_TO_DO,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOAD_COMPLETED,
    NOT_STARTED,
    QUEUED,
    DOWNLOADING,
    COMPLETE

}

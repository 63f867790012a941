// Stand-in for RxGalleryFinal 1.1.x (not served by any registry): the event passed to the
// RxBusResultDisposable once an image is picked; the picked path itself goes to cropAfter.
package cn.finalteam.rxgalleryfinal.rxbus.event;

public class ImageRadioResultEvent {
}

/*
 * Drives one USB device through Android's host API, chosen from a fixed table of vendor and
 * product id pairs. The constructor scans the attached devices and keeps the first one that
 * matches. UsbDrv_SelectInterface then opens a connection, claims one interface and indexes its
 * endpoints by address. Reads and bulk transfers look endpoints up in that index. UsbDrv_Close
 * releases the interface and drops the connection, and the getters return 0 when no device matched
 * or no connection is open.
 */
package com.Evtatro.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class UsbDRV {

	private UsbManager mUsbManager;
	private UsbDevice mUsbdevice;
	private UsbEndpoint mUsbEndpoint;
	private UsbInterface mUsbInterface;
	private UsbDeviceConnection mUsbconnect;
	/**
	 * Endpoints of the claimed interface, keyed by endpoint address (the USB address includes the
	 * direction bit). UsbDrv_SelectInterface fills it and it is cleared on close.
	 */
	private SparseArray<UsbEndpoint> mEndpointlist;
	private Context m_context;

	private final int IdInterface=0;

	private String TAG = "UsbDRV PadTV";

	public int UsbDrv_GetInterfaceCount() {
		int nInterfaceCount;

		if (mUsbdevice == null) {
			nInterfaceCount = 0;
		} else
			nInterfaceCount = mUsbdevice.getInterfaceCount();

		return nInterfaceCount;
	}

	/**
	 * Closes any open connection first so the previous interface is released, then reopens the
	 * device and claims the chosen interface with force set, which lets Android detach a kernel
	 * driver bound to it. Returns the connection's file descriptor, or 0 when no supported device
	 * was found.
	 */
	public int UsbDrv_SelectInterface(int iInterfaceSel) {
		int nRet;

		if (mUsbdevice == null)
			nRet = 0;
		else {
			// This clear also covers the case where no connection was ever opened, since
			// UsbDrv_Close only clears while connected.
			mEndpointlist.clear();
			Log.d(TAG, "##UsbDrv_SelectInterface:" + iInterfaceSel);
			UsbDrv_Close();
			mUsbconnect = mUsbManager.openDevice(mUsbdevice);
			mUsbInterface = mUsbdevice.getInterface(iInterfaceSel);
			mUsbconnect.claimInterface(mUsbInterface, true);
			for (int i = 0; i < mUsbInterface.getEndpointCount(); i++) {
				UsbEndpoint aEndpoint = mUsbInterface.getEndpoint(i);
				mEndpointlist.append(aEndpoint.getAddress(), aEndpoint);
			}
			nRet = mUsbconnect.getFileDescriptor();
			Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>:claimInterface <<");
		}
		return nRet;
	}

	public int UsbDrv_GetEpCount() {
		int nEpCount;

		if (mUsbdevice == null)
			nEpCount = 0;
		else
			nEpCount = mUsbInterface.getEndpointCount();

		return nEpCount;
	}

	public int UsbDrv_GetVendorId() {
		int nVid;
		if (mUsbdevice == null)
			nVid = 0;
		else {
			nVid = mUsbdevice.getVendorId();
			Log.d(TAG, "#### usb UsbDrv_GetVendorId:" + Integer.toHexString(nVid));
		}
		return nVid;
	}

	public int UsbDrv_GetProductId() {
		int nPid;

		if (mUsbdevice == null)
			nPid = 0;
		else {
			nPid = mUsbdevice.getProductId();
			Log.d(TAG, "#### usb UsbDrv_GetProductId:" + Integer.toHexString(nPid));
		}
		return nPid;
	}

	/**
	 * Set by the first table match; it ends both the table loop and the device loop, so the first
	 * match wins.
	 */
	private  boolean mbUsbFound= false;

	/**
	 * Parallel tables: a device matches entry i only when its vendor id equals vendorId[i] and its
	 * product id equals productId[i].
	 */
	int[] productId;
	int[] vendorId;

	public UsbDRV(Context con) {

		m_context = con;

		mUsbManager = (UsbManager) m_context.getSystemService(Context.USB_SERVICE);

		int i;
		// Supported devices as vendor/product id pairs
		productId = new int[25];
		vendorId = new int[25];
		vendorId[0] = 0x48D;
		productId[0] = 0x9006;
		vendorId[1] = 0x48D;
		productId[1] = 0x9135;
		vendorId[2] = 0x187F;
		productId[2] = 0x600;
		vendorId[3] = 0x187F;
		productId[3] = 0x600;
		vendorId[4] = 0x1F4D;
		productId[4] = 0xA270;
		vendorId[5] = 0x572;
		productId[5] = 0xc688;
		vendorId[6] = 0x572;
		productId[6] = 0xc689;
		vendorId[7] = 0x48D;
		productId[7] = 0x9175;
		vendorId[8] = 0x1f4d;
		productId[8] = 0xa115;
		vendorId[9] = 0x1F4D;
		productId[9] = 0xa681;
		vendorId[10] = 0x572;
		productId[10] = 0xD811;
		vendorId[11] = 0x572;
		productId[11] = 0xD812;
		vendorId[12] = 0x1F4D;
		productId[12] = 0xb115;
		vendorId[13] = 0x48D;
		productId[13] = 0x275;
		vendorId[14] = 0x572;
		productId[14] = 0xc68a;
		vendorId[15] = 0x572;
		productId[15] = 0xc69a;
		vendorId[16] = 0x1f4d;
		productId[16] = 0x3518;
		vendorId[24] = 0x572;
		productId[24] = 0xa305;
		vendorId[17] = 0x1f4d;
		productId[17] = 0xa692;
		vendorId[18] = 0x1f4d;
		productId[18] = 0xd692;
		vendorId[19] = 0x48D;
		productId[19] = 0xd275;
		vendorId[20] = 0x572;
		productId[20] = 0xD96A;
		vendorId[21] = 0x1F4D;
		productId[21] = 0xE691;
		vendorId[22] = 0x1F4D;
		productId[22] = 0xE692;
		vendorId[23] = 0x572;
		productId[23] = 0x2880;

		// getDeviceList returns a HashMap, so when several supported devices are attached, the one
		// kept follows the map's iteration order.
		Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			
			for (i = 0; i < vendorId.length; i++) {
				if (device.getVendorId() == vendorId[i] && device.getProductId() == productId[i]) {

					mUsbdevice=device;
					mbUsbFound= true;
					break;
				}
			}
			if(mbUsbFound)break;
		}


		mEndpointlist = new SparseArray<UsbEndpoint>();

	}

	public int UsbDrv_Init() {
		int nRet;

		Log.d(TAG, "##UsbDrv_Init##");

		nRet=0;
		return nRet;
	}

	/**
	 * Always returns 0; once mUsbconnect is null, further calls do nothing.
	 */
	public int UsbDrv_Close() {
		int nRet;

		nRet = 0;
		if (mUsbconnect != null) {
			mEndpointlist.clear();
			mUsbconnect.releaseInterface(mUsbInterface);
			mUsbconnect.close();
			mUsbconnect = null;
		}

		return nRet;
	}

	public UsbDevice UsbDrv_getDevice() {

		return mUsbdevice;
	}

	/**
	 * Queues one asynchronous read of a single max-packet-size buffer on the endpoint at address,
	 * then blocks in requestWait. The length argument is not used, so a read never exceeds the
	 * packet size, e.g. 512 bytes for a high-speed bulk endpoint. Returns the byte count copied
	 * into data, or 0 with no connection or when another request completes.
	 */
	public int UsbDrv_QueueRead(int address, ByteBuffer data, int length) {
		int nRet;

		nRet = 0;
		if (mUsbconnect != null) {

			UsbEndpoint endpoint = mEndpointlist.get(address);
			final int packetSize = endpoint.getMaxPacketSize();
			ByteBuffer buffer = ByteBuffer.allocate(packetSize);

			final UsbRequest request = new UsbRequest();
			request.setClientData(this);
			request.initialize(mUsbconnect, endpoint);
			request.queue(buffer, packetSize);
			// requestWait returns whichever queued request on this connection finished; the buffer
			// is copied only when it is this one.
			if (request == mUsbconnect.requestWait()) {

				// data must be array-backed and hold at least the endpoint's max packet size. The
				// request leaves the buffer's position at the count of bytes received.
				System.arraycopy(buffer.array(), 0, data.array(), 0, buffer.position());
				request.close();
				nRet = buffer.position();

			} else {
				request.close();
			}

		}

		return nRet;

	}

	/**
	 * Returns 512 for an address that is not in the endpoint index, and 0 when no connection is
	 * open.
	 */
	public int UsbDrv_getMaxPacketSize(int address) {

		int nPacksize;

		if (mUsbconnect == null)
			nPacksize = 0;
		else {
			UsbEndpoint endpoint = mEndpointlist.get(address);
			if (endpoint != null)
				nPacksize = endpoint.getMaxPacketSize();
			else
				nPacksize = 512;
		}
		return nPacksize;

	}

	/**
	 * length is the byte count, timeout is in milliseconds, and the result is the bulkTransfer
	 * count, or 0 without a connection or a known endpoint.
	 */
	public int UsbDrv_BulkTransfer(int address, ByteBuffer data, int length, int timeout, int direction) {

		int nRet;

		nRet = 0;

		if (mUsbconnect != null) {

			UsbEndpoint endpoint = mEndpointlist.get(address);
			if (endpoint != null) {

				// direction == 1 reads from the device into data, otherwise data is written to it
				if (1 == direction) {
					// data receives all length bytes of buf even when nRet is smaller or negative,
					// so only the first nRet bytes hold received data.
					byte buf[] = new byte[length];
					nRet = mUsbconnect.bulkTransfer(endpoint, buf, length, timeout);
					// All length bytes are put into data, so it needs that much room remaining.
					data.put(buf, 0, length);
				} else {
					byte buf[] = new byte[length];
					// Consumes length bytes from data and advances its position.
					data.get(buf, 0, length);
					// For example, with data at position 0 and length 64, the first 64 bytes are
					// sent and data is left at position 64.
					nRet = mUsbconnect.bulkTransfer(endpoint, buf, length, timeout);

				}
			}

		}
		return nRet;
	}

}

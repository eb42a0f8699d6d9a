// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so it only names the
// service types the app chooses from.
package com.gensee.common;

public enum ServiceType {
	ST_CASTLINE, ST_TRAINING, ST_MEETING
}

// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so none is ever made;
// the app names it only as a callback parameter type.
package com.gensee.entity;

public class ChatMsg {
}

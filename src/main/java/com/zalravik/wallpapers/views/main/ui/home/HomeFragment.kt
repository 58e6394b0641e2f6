/*
 * Builds a three-column wallpaper grid from a raw resource with one image entry per line, then,
 * when a network is available, requests native ads and mixes them in as full-width rows. getImages
 * fills homeList and picks the path; both the ad loader callbacks and the offline path end in
 * insertAdsInHomeList, which hands the final list to the adapter with a fall-down animation.
 * Tapping an image starts DetailActivity with the tapped value as an extra.
 */
package com.zalravik.wallpapers.views.main.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.databinding.FragmentHomeBinding
import com.zalravik.wallpapers.extensions.isNetworkAvailable
import com.zalravik.wallpapers.provider.HomeData
import com.zalravik.wallpapers.utils.Constants
import com.zalravik.wallpapers.views.details.DetailActivity
import timber.log.Timber
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

class HomeFragment : Fragment() {
    private var _binding: FragmentHomeBinding? = null
    private lateinit var adapter: ImageAdapter
    private lateinit var homeViewModel: HomeViewModel

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private var adLoader: AdLoader? = null
    /**
     * Upper bound on native ads requested in the single loadAds call; fewer may arrive.
     */
    private val NUMBER_OF_ADS = 6
    private var homeList = arrayListOf<HomeData>()
    private var mNativeAds = ArrayList<NativeAd>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel =
            ViewModelProvider(this)[HomeViewModel::class.java]
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        val root: View = binding.root
        val manager = GridLayoutManager(requireContext(), 3)
        // Ad rows take all 3 spans and images 1, so every ad fills a whole row. The lookup reads
        // adapter, which is assigned below but is only used once layout runs.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.imageList[position].type == "ad") 3 else 1
            }
        }
        adapter = ImageAdapter(ImageClickListener { pic: String ->
            Intent(
                activity, DetailActivity::class.java
            ).also {
                it.putExtra(Constants.PIC_EXTRA, pic)
                startActivity(it)
            }
        })
        binding.dueTodayRecycler.layoutManager = manager
        binding.dueTodayRecycler.adapter = adapter
        getImages()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun loadNativeAds() {
        val adUnitId = getString(R.string.home_native_ads)
        val adLoaderBuilder: AdLoader.Builder = AdLoader.Builder(requireContext(), adUnitId)
        // forNativeAd runs once per delivered ad; isLoading stays true until the whole batch
        // settles, so only the last callback inserts the collected ads.
        adLoader = adLoaderBuilder.forNativeAd { nativeAd: NativeAd ->
            Timber.d("something--> here ${adLoader?.isLoading}")
            mNativeAds.add(nativeAd)
            if (adLoader?.isLoading == false) {
                insertAdsInHomeList()
            }
        }
            .withAdListener(object : AdListener() {
                // A failure can also end the batch, so the list is still shown, with whatever ads
                // arrived before it or none.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    Timber.d("something--> here error ${adError.message}")
                    Timber.d("something--> here error ${adLoader?.isLoading}")
                    if (adLoader?.isLoading == false) {
                        insertAdsInHomeList()
                    }
                }
            })
            .build()
        adLoader?.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)

    }

    private fun insertAdsInHomeList() {
        // The loader may report after the view is gone.
        if (_binding == null) return
        binding.progressBar.visibility = View.GONE
        // With no ads, such as offline or when every request failed, the image list is shown
        // unchanged.
        if (mNativeAds.size <= 0) {
            val controller = AnimationUtils.loadLayoutAnimation(
                activity,
                R.anim.layout_animation_fall_down
            )
            binding.dueTodayRecycler.layoutAnimation = controller
            adapter.submitList(homeList)
            binding.dueTodayRecycler.scheduleLayoutAnimation()
            return
        }

        // Spread the ads evenly, each at a position aligned to a full grid row
        val offset: Int = (homeList.size / mNativeAds.size / 3) * 3
        var index = offset
        var insertedAds = 0
        for (ad in mNativeAds) {
            Timber.d("addedIndex--> $index")
            // insertedAds counts the ads already inserted, which makes up for the shift they cause.
            // Each ad therefore follows exactly offset images, at positions 15, 31, 47, and so on.
            homeList.add(insertedAds + index, HomeData("ad", null, ad))
            index += offset
            insertedAds += 1
        }
        Timber.d("fullList--> ${homeList.size}")
        val controller = AnimationUtils.loadLayoutAnimation(
            activity,
            R.anim.layout_animation_fall_down
        )
        binding.dueTodayRecycler.layoutAnimation = controller
        adapter.submitList(homeList)
        binding.dueTodayRecycler.scheduleLayoutAnimation()
    }

    override fun onDestroy() {
        adapter.onDestroy()
        super.onDestroy()
    }


    private fun getImages() {
        val itemList = ArrayList<HomeData>()
        try {
            // Each line of the raw images file becomes one image entry, read as UTF-8; useLines
            // closes the reader even when reading fails.
            val inputStream: InputStream = resources.openRawResource(R.raw.images)
            BufferedReader(
                InputStreamReader(inputStream, Charset.forName("UTF-8"))
            ).useLines { lines ->
                lines.forEach { line ->
                    itemList.add(HomeData("img", line, null))
                }
            }
        } catch (e: Exception) {
            // On a read failure the toast reports it, homeList becomes whatever lines were read
            // before the error, possibly none, and the ad path below still runs.
            e.printStackTrace()
            Toast.makeText(
                activity, "The specified file was not found", Toast.LENGTH_SHORT
            ).show()
        }
        homeList = itemList
        // activity is null once the fragment is detached, which makes the check false and takes
        // the no-ads path.
        if (activity?.isNetworkAvailable() == true) {
            loadNativeAds()
        } else {
            insertAdsInHomeList()
        }

    }

}
